// Stand-in for the Bukkit API: a player profile (id, name, skin URL) as the server creates it.
package standin;

import java.net.URL;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class StandInPlayerProfile implements PlayerProfile {

	private final UUID uniqueId;
	private final String name;
	private Textures textures = new Textures();

	public StandInPlayerProfile(UUID uniqueId, String name) {
		if (uniqueId == null && (name == null || name.isEmpty())) throw new IllegalArgumentException("Name and ID cannot both be blank");
		this.uniqueId = uniqueId;
		this.name = name;
	}

	public UUID getUniqueId() { return uniqueId; }
	public String getName() { return name; }

	/** A copy; changes apply through setTextures. */
	public PlayerTextures getTextures() {
		Textures copy = new Textures();
		copy.skin = textures.skin;
		return copy;
	}

	public void setTextures(PlayerTextures textures) {
		this.textures = new Textures();
		if (textures != null) this.textures.skin = textures.getSkin();
	}

	public StandInPlayerProfile clone() {
		StandInPlayerProfile copy = new StandInPlayerProfile(uniqueId, name);
		copy.setTextures(textures);
		return copy;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof StandInPlayerProfile)) return false;
		StandInPlayerProfile other = (StandInPlayerProfile) obj;
		return Objects.equals(uniqueId, other.uniqueId) && Objects.equals(name, other.name) && Objects.equals(String.valueOf(textures.skin), String.valueOf(other.textures.skin));
	}

	@Override
	public int hashCode() {
		return Objects.hash(uniqueId, name, String.valueOf(textures.skin));
	}

	static final class Textures implements PlayerTextures {
		/**
		 * Only the skin URL is kept in this stub, unlike the server's textures, which also hold a
		 * cape and a skin model; setTextures and clone drop those.
		 */
		private URL skin;

		public boolean isEmpty() { return skin == null; }
		public void clear() { skin = null; }
		public URL getSkin() { return skin; }
		public void setSkin(URL skinUrl) { this.skin = skinUrl; }
	}
}
