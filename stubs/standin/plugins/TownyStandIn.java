// Stand-in for the Towny plug-in's main class, loaded by the stand-in server on request.
package standin.plugins;

import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.event.MobRemovalEvent;
import com.palmergames.bukkit.towny.object.Town;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Towns, claims and residents live in TownyAPI; this class stands for the loaded plug-in, makes
 * towns for the console verb town, and removes mobs the way Towny does.
 */
public class TownyStandIn extends JavaPlugin {

	/** Towny's default mob_removal_speed: 5 seconds. */
	public static final long MOB_REMOVAL_TICKS = 5L * 20L;

	private final Map<String, Town> towns = new HashMap<>();

	@Override
	public void onEnable() {
		getServer().getScheduler().runTaskTimer(this, () -> {
			for (World world : getServer().getWorlds()) {
				removeTownMobs(world);
			}
		}, MOB_REMOVAL_TICKS, MOB_REMOVAL_TICKS);
	}

	/**
	 * As Towny's default (town mobs off): hostile mobs standing in a town are removed; returns how
	 * many.
	 */
	public int removeTownMobs(World world) {
		int removed = 0;
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Monster && !entity.isDead() && TownyAPI.getInstance().getTown(entity.getLocation()) != null && removeMob(entity)) {
				removed++;
			}
		}
		return removed;
	}

	/**
	 * Removes a mob from a town unless a listener cancels the MobRemovalEvent; true if removed.
	 */
	public boolean removeMob(Entity entity) {
		MobRemovalEvent event = new MobRemovalEvent(entity);
		getServer().getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		entity.remove();
		return true;
	}

	/**
	 * The console verb town &lt;name&gt; &lt;mayor&gt;: the town (made if new, the online player as
	 * mayor) claims the chunk of the location. Returns what happened.
	 */
	public String claim(String name, String mayorName, Location location) {
		Player mayor = getServer().getPlayerExact(mayorName);
		if (mayor == null) {
			return "no player " + mayorName;
		}
		Town town = towns.computeIfAbsent(name, Town::new);
		town.setMayor(TownyAPI.getInstance().getResident(mayor));
		TownyAPI.getInstance().claim(town, location);
		return town.getName() + " (mayor " + mayor.getName() + ") claims chunk " + (location.getBlockX() >> 4) + " " + (location.getBlockZ() >> 4)
				+ " of " + location.getWorld().getName();
	}

}
