package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Generators.CombustionGenerator;
import com.MT.xxxtrigger50xxx.Devices.Generators.PetroleumEngine;
import com.MT.xxxtrigger50xxx.Devices.Liquids.Boiler;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlastFurnace;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.ItemStack;

import us.lynuxcraft.deadsilenceiv.advancedchests.AdvancedChestsAPI;

/**
 * Maps a block location to a DeviceIOType, then gives the inventory slots a Mover may pull from
 * (in) or push into (out) for that type.
 */
public class MoverIOCenter 
{
	public enum DeviceIOType
	{
		BELT,CHEST,FURNACE,CRAFTER,DOUBLE_CHEST,TRAPPED_CHEST,AUTODEVICE,ASSEMBLER,DISPENSER,BARREL,SMOKER,BLAST_FURNACE,HOPPER,TRAIN_STATION,STORAGE_CART,COMPOSTER,CHAIN,LIFT,AIR,ADVANCED_CHEST,STANDARD
	}
	/**
	 * The order matters: the chaining and standard device flags win over name matching, and
	 * devices win over vanilla materials. An unknown solid block yields null, so callers must
	 * handle null as well as AIR.
	 */
	public static DeviceIOType determineIOType(Location loc)
	{
		Material material = loc.getBlock().getType();
		if(!material.equals(Material.AIR))
		{
			Device device = Device.getDevice(loc);
			if(device != null)
			{
				if(device.chainingMoverBehavior)
				{
					return DeviceIOType.CHAIN;
				}
				if(device.standardMoverBehavior)
				{
					return DeviceIOType.STANDARD;
				}
				// Name tests use contains, so any device whose name includes "Crafter" or "Auto"
				// matches here before the later checks.
				if(device.deviceName.contains("Crafter"))
				{
					return DeviceIOType.CRAFTER;
				}
				//Item Forges share the crafter layout
				if(device.deviceName.contains("Item Forge"))
				{
					return DeviceIOType.CRAFTER;
				}
				if(device.deviceName.contains("Auto") || device.isUsingAutoUI())
				{
					return DeviceIOType.AUTODEVICE;
				}
				if(device.deviceName.contains("Basic Assembler") || device.deviceName.contains("Advanced Assembler") || device.deviceName.contains("Crude Assembler"))
				{
					return DeviceIOType.ASSEMBLER;
				}	
				if(device.deviceName.contains("Train Station"))
				{
					return DeviceIOType.TRAIN_STATION;
				}
			}
			if(material.equals(Material.FURNACE))
			{
				return DeviceIOType.FURNACE;
			}
			if(material.equals(Material.BLAST_FURNACE))
			{
				return DeviceIOType.BLAST_FURNACE;
			}
			if(material.equals(Material.SMOKER))
			{
				return DeviceIOType.SMOKER;
			}
			if(material.equals(Material.CHEST))
			{
				if(MineMain.usingAdvancedChests)
				{
					// Only when the AdvancedChests integration is enabled. Otherwise, or if no
					// advanced chest exists here, it is a plain CHEST.
					if(AdvancedChestsAPI.getChestManager().getAdvancedChest(loc) != null)
					{
						return DeviceIOType.ADVANCED_CHEST;
					}
				}
				return DeviceIOType.CHEST;
			}
			if(material.equals(Material.TRAPPED_CHEST))
			{
				return DeviceIOType.TRAPPED_CHEST;
			}
			if(material.equals(Material.BARREL))
			{
				return DeviceIOType.BARREL;
			}
			if(material.equals(Material.HOPPER))
			{
				return DeviceIOType.HOPPER;
			}
			if(material.equals(Material.DISPENSER) || material.equals(Material.DROPPER))
			{
				return DeviceIOType.DISPENSER;
			}
			// Matched on the material name, so every carpet colour is a belt, any rail is a
			// storage cart and any fence is a lift.
			if(material.toString().contains("CARPET"))
			{
				return DeviceIOType.BELT;
			}
			if(material.toString().contains("RAIL"))
			{
				return DeviceIOType.STORAGE_CART;
			}
			if(material.toString().contains("FENCE"))
			{
				return DeviceIOType.LIFT;
			}
			return null;
		}else
		{
			return DeviceIOType.AIR;
		}
	}
	public static HashSet<Integer> getInSlots(MoverInput mi)
	{
		//Use the cached slots when available, except for furnace types whose slots depend on the fuel slot's item
		if(mi.getCachedInputSlots() != null && !mi.getType().equals(DeviceIOType.FURNACE) && !mi.getType().equals(DeviceIOType.BLAST_FURNACE)) {return mi.getCachedInputSlots();}
		HashSet<Integer> slots = new HashSet<Integer>();
		// Advanced chests return an empty set, and this empty result is not cached.
		if(mi.getType().equals(DeviceIOType.ADVANCED_CHEST)) {return slots;}
		if
		(
				//Chests
				mi.getType().equals(DeviceIOType.CHEST) || 
				mi.getType().equals(DeviceIOType.DOUBLE_CHEST) ||
				mi.getType().equals(DeviceIOType.TRAPPED_CHEST) ||
				mi.getType().equals(DeviceIOType.BARREL) ||
				mi.getType().equals(DeviceIOType.HOPPER) ||
				//Or Storage Carts
				mi.getType().equals(DeviceIOType.STORAGE_CART)
		)
		{
			//Get this container's real size
			int containerSize = mi.getInventorySize();
			//Every slot of the container is valid
			for(int i = 0; i <= containerSize - 1; i++)
			{
				slots.add(i);
			}
		}
		if(mi.getType().equals(DeviceIOType.TRAIN_STATION))
		{
			// Train stations expose slots 18 to 53, four rows of nine.
			for(int i = 18; i <= 53; i++)
			{
				slots.add(i);
			}
		}
		if(mi.getType().equals(DeviceIOType.CHAIN))
		{
			Device device = Device.getDevice(mi.getMover().getInputLocation());
			// CHAIN reads the device's in slots and STANDARD its out slots. Both assume a device
			// still exists at the input location.
			slots.addAll(device.getInSlots());
		}
		if(mi.getType().equals(DeviceIOType.STANDARD))
		{
			Device device = Device.getDevice(mi.getMover().getInputLocation());
			slots.addAll(device.getOutSlots());
		}
		if(mi.getType().equals(DeviceIOType.FURNACE))
		{
			boolean useDefault = true;
			Device device = Device.getDevice(mi.getMover().getInputLocation());
			if(device != null)
			{
				//Combustion Generators and Boilers only expose their fuel slot
				if(device instanceof CombustionGenerator)
				{
					slots.add(1);
					useDefault = false;
				}else
				if(device instanceof Boiler)
				{
					slots.add(1);
					useDefault = false;
				}
			}
			if(useDefault)
			{
				// When the furnace is unloaded, no default slots are added, so a furnace yields an
				// empty set until it is loaded.
				if(mi.isLoaded())
				{
					// outType equal to the input type means furnace-to-furnace. Every slot is
					// returned and the result is not cached.
					if(mi.getType().equals(mi.getMover().outType))
					{
						//If this is just a bounce, allow every slot
						slots.add(0);
						slots.add(1);
						slots.add(2);
						return slots;
					}else
					{
						//Otherwise take from the output slot
						slots.add(2);
						Furnace furnace = (Furnace)(mi.getMover().getInputLocation().getBlock().getState());
						//Additionally, allow taking empty buckets from the fuel slot
						if(TUItems.isValid(furnace.getInventory().getItem(1)) && furnace.getInventory().getItem(1).getType().equals(Material.BUCKET))
						{
							slots.add(1);
						}
					}
				}
			}
		}
		// A blast furnace passes through both this block and the SMOKER/BLAST_FURNACE block below.
		// Slot 2 is added there, after any bucket slot 1.
		if(mi.getType().equals(DeviceIOType.BLAST_FURNACE))
		{
			Device device = Device.getDevice(mi.getMover().getInputLocation());
			if(device != null && device instanceof PetroleumEngine)
			{
				//Petroleum Engines expose no slots
				return slots;
			}
			if(mi.isLoaded())
			{
				if(mi.getType().equals(mi.getMover().outType))
				{
					//If this is just a bounce, allow every slot
					slots.add(0);
					slots.add(1);
					slots.add(2);
					return slots;
				}else
				{
					BlastFurnace furnace = (BlastFurnace)(mi.getMover().getInputLocation().getBlock().getState());
					//Allow taking empty buckets from the fuel slot
					if(TUItems.isValid(furnace.getInventory().getItem(1)) && furnace.getInventory().getItem(1).getType().equals(Material.BUCKET))
					{
						slots.add(1);
					}
				}
			}
		}
		if(mi.getType().equals(DeviceIOType.SMOKER) || mi.getType().equals(DeviceIOType.BLAST_FURNACE))
		{
			if(mi.getType().equals(mi.getMover().outType))
			{
				//If this is just a bounce, allow every slot
				slots.add(0);
				slots.add(1);
				slots.add(2);
				return slots;
			}else
			{
				//Otherwise take from the output slot
				slots.add(2);
			}
		}
		if(
			mi.getType().equals(DeviceIOType.CRAFTER) ||
			mi.getType().equals(DeviceIOType.ASSEMBLER)
		)
		{
			// Crafters and assemblers output from slots 15 to 17.
			slots.add(15);
			slots.add(16);
			slots.add(17);
		}
		if(
			mi.getType().equals(DeviceIOType.AUTODEVICE)
			)
		{
			for(int i = 18; i <= 26; i++)
			{
				slots.add(i);
			}
		}
		if(mi.getType().equals(DeviceIOType.DISPENSER))
		{
			for(int i = 0; i < 9; i++)
			{
				slots.add(i);
			}
		}
		// Most results are cached on the input, so a later change in a device's slots is not seen
		// until the cache is cleared.
		mi.setCachedDynamicSlot(slots);
		return slots;
	}
	public static ArrayList<Integer> getDynamicSlots(ItemStack itemToAdd, MoverOutput mo, Mover.OutDirection out)
	{
		//Use the cached slots, except for furnace types whose slots depend on the item
		if(mo.getCachedDynamicSlots() != null && !mo.getType().equals(DeviceIOType.FURNACE) && !mo.getType().equals(DeviceIOType.BLAST_FURNACE) && !mo.getType().equals(DeviceIOType.SMOKER)) {return mo.getCachedDynamicSlots();}
		ArrayList<Integer> slots = new ArrayList<Integer>();
		if(mo.getType().equals(DeviceIOType.BLAST_FURNACE))
		{
			//If it can burn, in slot 1 for fuel
			if(TUItems.isFuelSource(itemToAdd))
			{
				slots.add(1);
			}
			//If it can smelt, in slot 0 for smelt goods
			if(TUItems.isSmeltable(itemToAdd))
			{
				slots.add(0);
			}
		}
		if(mo.getType().equals(DeviceIOType.FURNACE))
		{
			//If it can burn, in slot 1 for fuel
			if(TUItems.isFuelSource(itemToAdd))
			{
				slots.add(1);
			}
			//If it can cook in a furnace, slot 0 for cook goods
			if(TUItems.isCookable(itemToAdd) || TUItems.isRaw(itemToAdd.getType()) || TUItems.isFurnaceSpecific(itemToAdd))
			{
				slots.add(0);
			}
		}
		if(mo.getType().equals(DeviceIOType.SMOKER))
		{
			//If it can burn, in slot 1 for fuel
			if(TUItems.isFuelSource(itemToAdd))
			{
				slots.add(1);
			}
			//If it can smoke, slot 0 is for raw Ingredients
			if(TUItems.isRaw(itemToAdd.getType()))
			{
				slots.add(0);
			}
		}
		// A null inventory leaves the list empty, and that empty list is cached.
		if
		(
				//Chests
				(mo.getType().equals(DeviceIOType.CHEST) || 
				mo.getType().equals(DeviceIOType.DOUBLE_CHEST) ||
				mo.getType().equals(DeviceIOType.TRAPPED_CHEST) ||
				mo.getType().equals(DeviceIOType.BARREL) ||
				mo.getType().equals(DeviceIOType.HOPPER) ||
				//Or Storage Carts
				mo.getType().equals(DeviceIOType.STORAGE_CART)) &&
				mo.getInventory() != null
		)
		{
			//Get the size of this inventory
			int invSize = mo.getInventory().getSize();
			//Iterate through them to add the valid slots
			for(int i = 0; i < invSize; i++)
			{
				slots.add(i);
			}
		}
		if(mo.getType().equals(DeviceIOType.CRAFTER) || mo.getType().equals(DeviceIOType.ASSEMBLER))
		{
			//Crafters and assemblers take items into their 3x3 grid
			slots.add(0);
			slots.add(1);
			slots.add(2);
			// Slots 0-2, 9-11 and 18-20 are the first three columns of rows one to three of the
			// 3x3 grid.
			slots.add(9);
			slots.add(10);
			slots.add(11);
			slots.add(18);
			slots.add(19);
			slots.add(20);
		}
		if(
			mo.getType().equals(DeviceIOType.AUTODEVICE)
			)
		{
			//Auto devices take items into their first row
			for(int i = 0; i <= 8; i++)
			{
				slots.add(i);
			}
		}
		if(mo.getType().equals(DeviceIOType.TRAIN_STATION))
		{
			for(int i = 18; i <= 53; i++)
			{
				slots.add(i);
			}
		}
		if(mo.getType().equals(DeviceIOType.CHAIN))
		{
			Device device = Device.getDevice(mo.getMover().getOutputLocation(out));
			slots.addAll(device.getInSlots());
		}
		if(mo.getType().equals(DeviceIOType.STANDARD))
		{
			Device device = Device.getDevice(mo.getMover().getOutputLocation(out));
			slots.addAll(device.getInSlots());
		}
		if(mo.getType().equals(DeviceIOType.DISPENSER))
		{
			for(int i = 0; i <= 8; i++)
			{
				slots.add(i);
			}
		}
		mo.setCachedDynamicSlot(slots);
		// Returns the cached list itself, not a copy, so changes by a caller persist in the cache.
		return mo.getCachedDynamicSlots();
	}
	//Determines if this can dump things in
	public static boolean isContainer(DeviceIOType type)
	{
		if(
				//Chests
				type.equals(DeviceIOType.CHEST) ||
				type.equals(DeviceIOType.DOUBLE_CHEST) 
				)
		{
			return true;
		}
		
		return false;
	}
	/**
	 * True for types backed by a vanilla block inventory: chests, furnace variants, barrel, hopper
	 * and dispenser.
	 */
	public static boolean isBlockHolderIOType(DeviceIOType type)
	{
		if(type.equals(DeviceIOType.CHEST) || type.equals(DeviceIOType.DOUBLE_CHEST) || type.equals(DeviceIOType.TRAPPED_CHEST))
			{return true;}
		if(type.equals(DeviceIOType.FURNACE) || type.equals(DeviceIOType.BLAST_FURNACE) || type.equals(DeviceIOType.SMOKER))
			{return true;}
		if(type.equals(DeviceIOType.BARREL) || type.equals(DeviceIOType.HOPPER) || type.equals(DeviceIOType.DISPENSER))
			{return true;}
		return false;
	}
}
