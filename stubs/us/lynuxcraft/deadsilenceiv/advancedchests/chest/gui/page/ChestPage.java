// Stand-in for the AdvancedChests API: only what this plug-in calls.
package us.lynuxcraft.deadsilenceiv.advancedchests.chest.gui.page;

import org.bukkit.inventory.Inventory;

/**
 * One page of a paged chest.
 */
public class ChestPage<T>
{
	private final Inventory inventory;
	
	public ChestPage(Inventory inventory)
	{
		this.inventory = inventory;
	}
	
	public Inventory getBukkitInventory()
	{
		return inventory;
	}
}
