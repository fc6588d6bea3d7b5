/*
 * Counts down a timer by one on each action while powered and, when it reaches zero, briefly
 * powers any observer blocks on the four horizontal sides. It then reloads the timer from the
 * total item count in its input slots. The reload happens only with a player within chunk view
 * distance. Every powered action stops early when there is no free output slot.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class AutoTimer extends Device
	{
	private static final long serialVersionUID = 7571974070728037011L;
	/**
	 * Item entity, when one is held, removed by cleanup.
	 */
	private transient Item item = null;
	
	public AutoTimer(Location loc)
		{
		super(loc);
		setMaterial("BAMBOO_SLAB");
		deviceName = "Auto Timer";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(2);
		useAutoSlots();
		}
	
	@Override
	public ArrayList<String> stackDescription()
		{
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- Pulses adject observers when timer hits zero.");
		lore.add("- Timer is based on input slots.");
		lore.add("- Each item is 1 second to the timer.");
		lore.add("- Minimum time is 1 second.");
		lore.add("- This only works when chunks are loaded.");
		return lore;
		}
	
	@Override
	public void updateUI()
		{
		useAutoUI();
		}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer)
		{
		visualIconUpdate(nearbyPlayer, Material.CLOCK, .5);
		}
	
	@Override
	public void cleanup()
		{
		if (item != null)
			{
			item.remove();
			}
		}
	
	/**
	 * Steps left before the next pulse, or -1 while waiting for a reload; starting at 0 makes the
	 * first powered action pulse at once.
	 */
	private int timer = 0;
	
	@Override
	public void action()
		{
		if (isPowered())
			{
			updateUI();
			if (getOutputSlot() == -1)
				{
				setFailReason(" No output space");
				return;
				}
			// Example: inputs of 3 and 2 items reload the timer to 5, and the pulse fires on the
			// fifth action after that, when the count reaches 0.
			if (timer > 0)
				timer--;
			
			if (timer == 0)
				{
				ArrayList<Block> nearby = new ArrayList<>();
				nearby.add(getLocation().getBlock().getRelative(BlockFace.NORTH));
				nearby.add(getLocation().getBlock().getRelative(BlockFace.SOUTH));
				nearby.add(getLocation().getBlock().getRelative(BlockFace.EAST));
				nearby.add(getLocation().getBlock().getRelative(BlockFace.WEST));
				for (Block block : nearby)
					{
					// Only observers qualify; their block data is switched on here, and the same
					// data object is switched off 10 server ticks later by the scheduled task.
					if (block.getBlockData() instanceof Powerable && block.getType().equals(Material.OBSERVER))
						{
						
						Powerable powerable = ((Powerable) block.getBlockData());
						powerable.setPowered(true);
						block.setBlockData(powerable);
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable()
							{
							@Override
							public void run()
								{
								// Power off the observer after the delay
								powerable.setPowered(false);
								block.setBlockData(powerable);
								}
							}, 10); // delay before turning off
						setConsumingPower(true);
						}
					}
				// Set before the reload check below, so the timer can reload in the same action
				// that fired.
				timer = -1; // no more timer
				}
			 else if (timer == -1)
				{
				setFailReason(" On Timer..");
				}
			
			if (timer == -1)
				{
				// no timer
				
				boolean playSound = false;
				Sound sound = Sound.BLOCK_FIRE_AMBIENT;
				// Without a player in chunk view distance the timer stays at -1, and nothing fires
				// until one comes near.
				if (TUMaths.isPlayerNearby(getLocation(), MineMain.chunkViewDistance))
					{
					ArrayList<ItemStack> stacks = getInputItems();
					if (stacks.size() > 0)
						{
						int seconds = 0;
						for (ItemStack stack : stacks)
							{
							seconds = seconds + stack.getAmount();
							}
						timer = seconds;
						}
					 else
						{
						setFailReason(" No timer, add item(s).");
						}
					}
				if (playSound)
					{
					if (TUMaths.isPlayerNearby(getLocation(), MineMain.nearDistance))
						{
						getLocation().getWorld().playSound(getLocation(), sound, 1, 1);
						}
					}
				}
			}
		}
	
	@Override
	public ArrayList<String> extraInfoLore()
		{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GOLD + " Timer: " + ChatColor.WHITE + timer);
		return lore;
		
		}
	
	}
