package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;

/**
 * Input side of a mover: the block behind it, its type and the slots the mover may take from.
 */
public class MoverInput
{
	private Mover mover;
	private MoverIOCenter.DeviceIOType type;
	private HashSet<Integer> cachedSlots = null;
	/**
	 * Config "Use Mover Caching": only then are the pull slots worked out once and kept.
	 */
	private boolean useCaching;
	private World world;
	private int cX;
	private int cZ;
	
	public MoverInput(Mover mover, MoverIOCenter.DeviceIOType type, boolean useCaching)
	{
		this.mover = mover;
		this.type = type;
		this.useCaching = useCaching;
		Location loc = mover.getInputLocation();
		this.world = loc.getWorld();
		// >> 4 turns a block coordinate into its chunk coordinate (block X 37 gives chunk 2, block
		// X -1 gives chunk -1). The chunk is fixed here, so isLoaded checks where the input was at
		// construction.
		this.cX = loc.getBlockX() >> 4;
		this.cZ = loc.getBlockZ() >> 4;
	}
	
	public MoverIOCenter.DeviceIOType getType()
	{
		return type;
	}
	
	public Mover getMover()
	{
		return mover;
	}
	
	public boolean isLoaded()
	{
		return world.isChunkLoaded(cX, cZ);
	}
	
	/**
	 * The inventory behind the mover: a device's, a chest minecart's or a vanilla container's.
	 * Another mover's filter is never taken from.
	 */
	public Inventory getInventory()
	{
		Location loc = mover.getInputLocation();
		if (type.equals(MoverIOCenter.DeviceIOType.STORAGE_CART))
		{
			// The first chest minecart within one block on each axis wins.
			for (Entity ent : loc.getWorld().getNearbyEntities(loc, 1.0, 1.0, 1.0))
			{
				if (ent.getType().equals(MineMain.version.getMinecartChestEntityType()))
					return ((StorageMinecart) ent).getInventory();
			}
			return null;
		}
		// Checked before the device lookup, so a mover at the input spot gives null even if a
		// device lookup would find it.
		if (Mover.isMover(loc))
			return null;
		Device device = Device.getDevice(loc);
		if (device != null)
			return device.getInventory();
		VanillaDevice vanilla = VanillaDevice.getVanillaDevice(loc);
		if (vanilla != null)
			return vanilla.getInventory();
		return null;
	}
	
	public int getInventorySize()
	{
		Inventory inv = getInventory();
		if (inv == null)
			return 0;
		return inv.getSize();
	}
	
	public HashSet<Integer> getCachedInputSlots()
	{
		// With caching off this gives null even after setCachedDynamicSlot has stored slots.
		if (!useCaching)
			return null;
		return cachedSlots;
	}
	
	public void setCachedDynamicSlot(HashSet<Integer> slots)
	{
		this.cachedSlots = slots;
	}
}
