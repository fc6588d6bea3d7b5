/*
 * Implements a powered device that moves liquid between a pipe network and Liquid Barrel items.
 * Each action it checks adjacent pipe lines. When the grid has power and an output slot is free,
 * it spreads its stored liquids evenly to connected devices and then processes at most one barrel.
 * A barrel marked with a stored liquid is emptied into the pump, and an unmarked one is filled
 * with the target liquid. Clicking the info item cycles the target liquid, and changeLiquid keeps
 * the pump's liquid types in line with it.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class BarrelPump extends Device
{

	private static final long serialVersionUID = -3929401797254221315L;
	
	public BarrelPump(Location loc)
	{
		super(loc);
		setMaterial("HOPPER");
		deviceName = "Barrel Pump";
		setActionTimer(1);
		setActionPower(1);
		setIdlePower(1);
		setOpenable(true);
		setGridRange(0);
		setUseUI(true);
		setStoreForm(true);
		useAutoSlots();
		this.setUsingAutoUI(true);
		// Sets up the liquid types for the default target, water.
		changeLiquid();
	}
	
	@Override
	public ArrayList<String> stackDescription()
	{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Input slots are used to barrel liquids.");
		lore.add("- Input slots also are used to empty barrels.");
		lore.add("- Output slots will provide the filled or emptied barrels.");
		lore.add("- Requires a connected liquid pipe to empty / fill barrels.");
		return lore;
	}
	
	@Override
	public void updateUI()
	{
		useAutoUI();
		ItemStack stack = TUItems.setModelData(TUItems.createItem(Material.HOPPER,MineItems.whiteBold()+"Device Information"),9527);
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Target Liquid", ""+targetLiquid));
		lore.add(" ");
		lore.add(MineItems.whiteBold()+" Stored Liquids");
		boolean showingAny = false;
		// Only liquids with a positive amount are listed. If none are, the header line is removed
		// again below.
		for(LiquidType type : LiquidType.values())
		{
			if(this.getStoredLiquid(type) >0)
			{
				showingAny = true;
				lore.add(ChatColor.WHITE+" - " + this.getStoredLiquid(type) + " " + type.toString());
			}
		}
		if(showingAny) lore.add(" ");
		lore.add(ChatColor.WHITE+" - Input slots are used to empty or fill Liquid Barrels.");
		lore.add(ChatColor.WHITE+" - Output slots will provide empty or filled Liquid Barrels.");
		lore.add(ChatColor.WHITE+" - Requires a liquid connection to emport or fill Liquid Barrels.");
		// A failure reason of "None" means there is nothing to report.
		if(!this.getFailReason().equals("None"))
		{
			lore.add(" ");
			lore.add(ChatColor.RED+" - "+this.getFailReason());
		}
		TUItems.addLore(stack, lore);
		if(!showingAny)
		{
			TUItems.removeLoreNoColor(stack, " Stored Liquids");
		}
		
		getInventory().setItem(13, stack);
		
	}
	
	private LiquidType targetLiquid = LiquidType.WATER;
	public LiquidType getTargetLiquidType()
	{
		return targetLiquid;
	}
	@Override
	public void onUIClick(InventoryClickEvent event)
	{
		Player player = (Player) event.getWhoClicked();
		if(event.getSlot() == 13)
		{
			// A null target is reset to water here without calling changeLiquid. Action calls
			// changeLiquid in the same case.
			if(targetLiquid == null)
			{
				targetLiquid = LiquidType.WATER;
				player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
				return;
			}
			
			// Selects the enum value after the current target. When the target is the last value,
			// the flag is still set after the loop and the target wraps to values()[0].
			boolean next = false;
			for(LiquidType type : LiquidType.values())
			{
				if(next)
				{
					targetLiquid = type;
					next = false;
					changeLiquid();
					break;
				}
				if(type.equals(targetLiquid)) next = true;
			}
			if(next)
			{
				targetLiquid = LiquidType.values()[0];
			}
			changeLiquid();
			player.playSound(player, Sound.UI_BUTTON_CLICK, 1f, 1f);
		}
	}
	
	/**
	 * Refreshes the display, then calls addLiquidType with 1000 for the target type and
	 * removeLiquidType for every other type.
	 */
	private void changeLiquid()
	{
		updateUI();
		for(LiquidType type : LiquidType.values())
		{
			if(type.equals(targetLiquid))
			{
				this.addLiquidType(type,1000);
			}
			else
			{
				this.removeLiquidType(type);
			}
		}
	}
	
	/**
	 * Amount of liquid one barrel holds, used both when emptying and when filling.
	 */
	private static int barrelLiquid = 500;
	@Override
	public void action()
	{
		// Adjacent pipe lines are checked on each action, before the power check, so they are
		// checked even when the pump is unpowered.
		for(Block block : TUMaths.getNearbyBlocks6Sided(this.getLocation().getBlock()))
		{
			PipeLine.pipeLineCheck(block);
		}
		
		if(this.getGrid() == null || !this.getGrid().hasPower(this.getActionPower())) return;
		// A value of -1 means no free output slot, so no liquid is moved and no barrel is
		// processed.
		if(this.getOutputSlot() == -1)
		{
			this.setFailReason("No output space");
			return;
		}
		if(targetLiquid == null)
		{
			targetLiquid = LiquidType.WATER;
			this.changeLiquid();
		}
		boolean didAnything = false;
		boolean playerNear = TUMaths.isPlayerNearby(this.getLocation(), 8);
		// Liquid is pushed to connected devices before barrels are handled, so liquid from an
		// emptied barrel leaves on a later action.
		for(LiquidType type : this.getLiquidTypes())
		{
			HashSet<Device> connectedDevice = LiquidUtil.getConnectedDevices(this.getLocation().getBlock(), type);
			this.moveLiquids(connectedDevice, type,playerNear);
		}
		
		for(ItemStack input : this.getInputItems())
		{
			if(input.getType().equals(Material.BARREL) && MineItems.isIndustrialItem(input, "Liquid Barrel"))
			{
				if(TUItems.hasLoreLineNoColor(input, "Stored: "))
				{
					// The liquid name is the text after ": " on the Stored line. Enum.valueOf
					// throws IllegalArgumentException if that text is not a LiquidType name.
					LiquidType storedLiquid = LiquidType.valueOf(ChatColor.stripColor(
							TUItems.getLoreLineNoColor(input, "Stored: ").split(": ")[1]));
					
					int space = this.getMaxLiquid(storedLiquid) - this.getStoredLiquid(storedLiquid);
					// Emptying needs room for a whole barrel. Otherwise this input is skipped and
					// the next one is tried.
					if(space < barrelLiquid)
					{
						didAnything = true;
						this.setFailReason("Waiting for "+barrelLiquid+" liquid space.");
						continue;
					}
					
					// Consumes one full barrel and places an unmarked Liquid Barrel in the output
					// slot.
					input.setAmount(input.getAmount()-1);
					this.getInventory().setItem(this.getOutputSlot(), MineItems.getIndustrialItem("Liquid Barrel"));
					this.addLiquid(storedLiquid, barrelLiquid);
					didAnything = true;
					if(playerNear)this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.ITEM_BUCKET_EMPTY, 0.5f, 0.8f);
					
					// Only one barrel is handled per action.
					break;
				}
				else //Need to fill.
				{
					int stored = this.getStoredLiquid(targetLiquid);
					if(stored < barrelLiquid)
					{
						didAnything = true;
						this.setFailReason("Waiting for "+barrelLiquid+" liquid to fill barrel.");
						continue;
					}
					
					// The filled barrel is a one-item copy of the input with a Stored line added,
					// and that line later marks it for emptying.
					ItemStack stack = input.clone();
					stack.setAmount(1);
					TUItems.addLore(stack, MineUtil.colon("Stored", this.targetLiquid.toString()));
					input.setAmount(input.getAmount()-1);
					this.getInventory().setItem(this.getOutputSlot(), stack);
					didAnything = true;
					if(playerNear)this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.ITEM_BUCKET_FILL, 0.5f, 0.8f);
					
					this.removeLiquid(targetLiquid, barrelLiquid);
					break;
				}
			}
		}
		
		// The waiting cases also set didAnything, so their more specific reason is kept instead of
		// this one.
		if(!didAnything)
		{
			this.setFailReason("No barrels to fill or empty.");
			return;
		}
	}
	
	/**
	 * Splits the pump's stored amount of one liquid evenly by integer division. Each connected
	 * device that is not full gets the smaller of that share and its free space. For example, 1000
	 * stored over 3 devices gives 333 each, and a device with 100 free gets 100. The method
	 * returns early when there are no devices or the share is 0, which happens when there are
	 * fewer units than devices.
	 */
	private void moveLiquids(HashSet<Device> devices, LiquidType liquidType,boolean playerNear)
	{
		if(devices.size() <= 0) return;
		boolean liquidGiven = false;
		int baseLiquidEach = this.getStoredLiquid(liquidType)/devices.size();
		if(baseLiquidEach == 0) return;
		
		for(Device device : devices)
		{
			if(device.getStoredLiquid(liquidType) < device.getMaxLiquid(liquidType))
			{
				liquidGiven = true;
				int liquidNeeded = device.getMaxLiquid(liquidType)-device.getStoredLiquid(liquidType);
				
				if(liquidNeeded > baseLiquidEach)
				{
					device.addLiquid(liquidType, baseLiquidEach);
					this.removeLiquid(liquidType, baseLiquidEach);
				}
				else
				{
					device.addLiquid(liquidType, liquidNeeded);
					this.removeLiquid(liquidType, liquidNeeded);
				}
			}
		}
		if(playerNear && liquidGiven)this.getLocation().getBlock().getWorld().playSound(this.getLocation(), Sound.ITEM_BOTTLE_FILL, 0.5f, 0.8f);
		if(liquidGiven)
		{
			// After any transfer, a pipe directly above the pump has the liquid type added to its
			// line, and decorTickPipeLine is called on that line.
			if(Pipe.isPipe(this.getLocation().getBlock().getRelative(BlockFace.UP)))
			{
				Pipe pipe = (Pipe) this.getLocation().getBlock().getRelative(BlockFace.UP).getMetadata("MT-Pipe").get(0).value();
				pipe.getLine().addLiquidType(liquidType);
				pipe.getLine().decorTickPipeLine();
			}
		}
	}
}
