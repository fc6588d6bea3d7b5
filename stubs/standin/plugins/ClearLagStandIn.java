// Stand-in for the ClearLagg plug-in's main class, loaded by the stand-in server on request.
package standin.plugins;

import java.util.ArrayList;
import java.util.List;

import me.minebuilders.clearlag.events.EntityRemoveEvent;

import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Removes dropped items from every world every 460 seconds (ClearLagg's default), firing
 * EntityRemoveEvent first so other plug-ins can keep some.
 */
public class ClearLagStandIn extends JavaPlugin {

	public static final long INTERVAL_TICKS = 460L * 20L;

	@Override
	public void onEnable() {
		getServer().getScheduler().runTaskTimer(this, () -> {
			int removed = 0;
			for (World world : getServer().getWorlds()) {
				removed += clearItems(world);
			}
			// ClearLagg's broadcast after each automatic removal.
			getServer().broadcastMessage("[ClearLag] Removed " + removed + " Entities!");
		}, INTERVAL_TICKS, INTERVAL_TICKS);
	}

	/**
	 * Removes the world's dropped items that no listener took out of the event's list; returns how
	 * many were removed.
	 */
	public int clearItems(World world) {
		List<Entity> items = new ArrayList<>();
		for (Entity entity : world.getEntities()) {
			if (entity instanceof Item) {
				items.add(entity);
			}
		}
		EntityRemoveEvent event = new EntityRemoveEvent(items, world);
		getServer().getPluginManager().callEvent(event);
		for (Entity entity : event.getEntityList()) {
			entity.remove();
		}
		return event.getEntityList().size();
	}

}
