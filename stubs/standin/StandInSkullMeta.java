// Stand-in for the Bukkit API: the in-memory server's player head meta.
package standin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/** Item meta of a player head: everything StandInItemMeta keeps, plus the owner profile. */
public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
	private PlayerProfile profile;

	@Override
	public boolean isEmpty() {
		return super.isEmpty() && profile == null;
	}

	@Override
	public void setOwnerProfile(PlayerProfile profile) {
		this.profile = profile == null ? null : profile.clone();
	}

	@Override
	public StandInSkullMeta clone() {
		StandInSkullMeta copy = (StandInSkullMeta) super.clone();
		copy.profile = profile == null ? null : profile.clone();
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StandInSkullMeta other && super.equals(o) && Objects.equals(profile, other.profile);
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Objects.hashCode(profile);
	}

	/** Adds "skull-owner": the profile's id, name and skin URL (the parts that are set). */
	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> result = super.serialize();
		if (profile != null) {
			Map<String, Object> owner = new LinkedHashMap<>();
			if (profile.getUniqueId() != null) {
				owner.put("uuid", profile.getUniqueId().toString());
			}
			if (profile.getName() != null) {
				owner.put("name", profile.getName());
			}
			URL skin = profile.getTextures().getSkin();
			if (skin != null) {
				owner.put("skin", skin.toString());
			}
			result.put("skull-owner", owner);
		}
		return result;
	}

	/** Rebuilds the owner profile saved by serialize() into this meta. */
	void readOwner(Map<?, ?> owner) {
		Object uuid = owner.get("uuid");
		Object name = owner.get("name");
		PlayerProfile read = Bukkit.createPlayerProfile(uuid == null ? null : UUID.fromString(String.valueOf(uuid)),
				name == null ? null : String.valueOf(name));
		if (owner.get("skin") != null) {
			PlayerTextures textures = read.getTextures();
			try {
				textures.setSkin(new URL(String.valueOf(owner.get("skin"))));
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException("Bad skin URL: " + owner.get("skin"), e);
			}
			read.setTextures(textures);
		}
		this.profile = read;
	}
}
