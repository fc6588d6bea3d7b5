package com.MT.xxxtrigger50xxx.Devices;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.inventory.Inventory;

/**
 * A vanilla container block (chest, barrel, hopper, furnace, dispenser...) used as a mover target.
 */
public class VanillaDevice
{
	private Location location;
	
	public VanillaDevice(Location location)
	{
		this.location = location;
	}
	
	/**
	 * Null when the block holds no inventory.
	 */
	public static VanillaDevice getVanillaDevice(Location loc)
	{
		// The block is checked on every lookup, so a null loc or a non-container block yields no
		// device.
		if (loc == null || !(loc.getBlock().getState() instanceof Container))
			return null;
		return new VanillaDevice(loc);
	}
	
	/**
	 * The block's live inventory; a double chest gives both halves.
	 */
	public Inventory getInventory()
	{
		// The state is read again on each call, so this returns null once the block is no longer a
		// container.
		BlockState state = location.getBlock().getState();
		if (state instanceof Container)
			return ((Container) state).getInventory();
		return null;
	}
}
