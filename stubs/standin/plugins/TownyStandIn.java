// Stand-in for the Towny plug-in's main class, loaded by the stand-in server on request.
package standin.plugins;

import com.palmergames.bukkit.towny.event.MobRemovalEvent;

import org.bukkit.entity.Entity;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Towns, claims and residents live in TownyAPI; this class only stands for the loaded plug-in and
 * removes mobs the way Towny does.
 */
public class TownyStandIn extends JavaPlugin {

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

}
