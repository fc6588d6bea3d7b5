// Stand-in for the AdvancedChests API: only what this plug-in calls.
package us.lynuxcraft.deadsilenceiv.advancedchests.managers;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;

import us.lynuxcraft.deadsilenceiv.advancedchests.chest.AdvancedChest;

/**
 * Paged chests by block location.
 */
public class ChestsManager
{
	private final Map<Location, AdvancedChest<?, ?>> chests = new HashMap<>();
	
	public AdvancedChest<?, ?> getAdvancedChest(Location location)
	{
		if (location == null || location.getWorld() == null)
			return null;
		return chests.get(new Location(location.getWorld(), location.getBlockX(), location.getBlockY(), location.getBlockZ()));
	}
}
