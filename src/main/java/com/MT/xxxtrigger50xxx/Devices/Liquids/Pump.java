/*
 * Extracts water or oil at the pump's block and pushes it into devices reached through a pipe
 * above it, drawing power from the device grid. Each action first settles the liquid: oil when a
 * nearby oil resource zone still holds resource and the block below is not water, otherwise water,
 * whose rate comes from a flood count of nearby water blocks. With power and a pipe overhead,
 * connected devices are gathered and oil refineries wanting another liquid are dropped. The
 * per-action amount is then split evenly among those targets. After a first scan, while no player
 * is within the distant range, the saved target set is reused instead of rescanning the pipes.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.ResourceZone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Pump extends Device
	{
	private static final long serialVersionUID = -3929401797254451315L;
	/**
	 * Number of nearby water blocks found by the last count; it can go past 25 because the count
	 * only stops between polled blocks.
	 */
	int waterAmount = 0;
	/**
	 * Base liquid per action before drive: 0 or 100 from the water count, or fixed at 100 while
	 * extracting oil.
	 */
	int waterPerTick = 0;
	
	public Pump(Location loc)
		{
		super(loc);
		setMaterial("HOPPER");
		deviceName = "Pump";
		setActionTimer(3);
		setActionPower(3);
		setIdlePower(1);
		setOpenable(true);
		setGridRange(0);
		setUseUI(true);
		setStoreForm(false);
		// A null location is allowed; the water scan, which needs a world position, is then
		// skipped.
		if (loc != null)
			{
			updateWaterPerTick();
			}
		
		displayYawOffset = 90;
		updateDeviceHeadItem();
		}
	
	private void updateWaterPerTick()
		{
		waterAmount = calculateLiquidBlocks(getLocation(), 25, Material.WATER, 50);
		// Integer division makes the rate all-or-nothing: 24 counted blocks give 24 / 25 = 0, so a
		// rate of 0, while any count from 25 up gives 100.
		waterPerTick = (waterAmount / 25) * 100;
		}
	
	private int getWaterPerTick()
		{
		// Drive multiplies the base rate: with a base of 100 and an effective drive of 2 this
		// returns 100 * 3 = 300.
		return waterPerTick * (1 + getEffectiveDrive());
		}
	
	@Override
	public ArrayList<String> stackDescription()
		{
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(ChatColor.GREEN + "+ 100\uD83D\uDCA7"); // Droplets
		lore.add("- This pulls liquids & gases from under it.");
		lore.add("- It then outputs it into any connected pipes.");
		lore.add("- If placed in an oil zone, it will extract oil.");
		lore.add("- So long as it has a solid block under it.");
		lore.add("- Requires 25 water blocks for full 100 output.");
		lore.add("- Overdriving also increases liquid per action.");
		
		return lore;
		}
	
	@Override
	public void updateUI()
		{
		String b = " ";
		String extractionName = "Water";
		if (extractionType != null)
			{
			// Turns the enum name into title case, so OIL shows as Oil.
			extractionName = extractionType.toString().toLowerCase().substring(0, 1).toUpperCase() + extractionType.toString().toLowerCase().substring(1);
			}
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(b + extractionName + " Per Action", "" + getWaterPerTick()));
		lore.add(MineUtil.colon(b + "Action Time", getActionTimer() + "s"));
		lore.add(MineUtil.colon(b + "Current Timer", getCurrentTimer() + "s"));
		int size = 0;
		if (getGrid() != null)
			{
			size = getGrid().gridSize();
			}
		lore.add(MineUtil.colon(b + "Connected Grid Size", "" + size));
		if (extractionType != null && extractionType.equals(LiquidType.OIL))
			{
			ResourceZone rz = getOilZone();
			if (rz != null)
				{
				lore.add(" ");
				lore.add(MineUtil.colon(b + "Remaining Oil", "" + rz.getStoredResource()));
				}
			}
		if (!getFailReason().equals("None"))
			{
			lore.add(ChatColor.RED + " - " + getFailReason());
			}
		// The no-water hint shows only when the liquid is water and the rate is zero, that is,
		// fewer than 25 water blocks were counted.
		if (getWaterPerTick() == 0)
			{
			if (extractionType != null && extractionType.equals(LiquidType.WATER))
				{
				lore.add(ChatColor.RED + " - No water beneath device.");
				}
			}
		ItemStack waterStack = TUItems.createItem(Material.HOPPER, MineItems.whiteBold() + "Device Information", lore);
		waterStack = TUItems.setModelData(waterStack, 9256); // inventory art
		Inventory inv = getInventory();
		// Slot 13 holds the information item; every other slot from 0 to 26 gets a gold pane
		// below.
		inv.setItem(13, waterStack);
		
		ItemStack goldPane = MainMenu.createGoldPane();
		for (int i = 0; i <= 26; i++)
			{
			if (i != 13)
				{
				inv.setItem(i, goldPane);
				}
			}
		}
	
	/**
	 * Target set saved from the last full pipe scan and reused while no player is within the
	 * distant range; being transient, it and the fields below are not part of the serialized
	 * device state, and it is null-checked before use.
	 */
	private transient HashSet<Device> lastDevices = new HashSet<Device>();
	/**
	 * Set on the first pass through the scan path; until then every powered action does a full
	 * scan.
	 */
	private transient boolean scannedPipes = false;
	private transient LiquidType extractionType;
	/**
	 * Connected devices from LiquidUtil, refreshed only when a player is within 64 blocks or
	 * nothing is cached yet, and pruned of removed devices on each scan.
	 */
	private transient HashSet<Device> cachedDevices = null;
	
	@Override
	public void action()
		{
		if (extractionType == null)
			{
			// Settles the liquid type before the grid check, so getExtractionType and the UI have
			// a value even when there is no grid.
			updateExtractionType(TUMaths.isPlayerNearby(getLocation(), 8));
			}
		PipeLine.pipeLineCheck(getLocation().getBlock().getRelative(BlockFace.UP));
		if (getGrid() == null)
			{
			return;
			}
		
		if (getGrid().hasPower(getActionPower()))
			{
			boolean nearby = TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance); // rescan
																								// pipes
			updateExtractionType(TUMaths.isPlayerNearby(getLocation(), 8));
			if (extractionType == null)
				{
				return;
				}
			// Water needs water directly below; that block is re-read only when the type is
			// re-decided, and the fail reason is left as it was on this return.
			if (extractionType.equals(LiquidType.WATER) && !waterBelow)
				{
				return;
				}
			setFailReason("None");
			// Distant path: once a scan has run and no player is in the distant range, liquid goes
			// to the saved snapshot without rescanning pipes or checking for a pipe above.
			if (scannedPipes && !nearby)
				{
				if (lastDevices != null && lastDevices.size() > 0)
					{
					moveLiquids(lastDevices, extractionType, TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance));
					}
				return;
				}
			scannedPipes = true;
			if (LiquidUtil.isPipeBlock(getLocation().getBlock().getRelative(BlockFace.UP)))
				{
				getGrid().consumePower(this, getActionPower());
				if (TUMaths.isPlayerNearby(getLocation(), 64) || cachedDevices == null)
					{
					cachedDevices = LiquidUtil.getConnectedDevices(getLocation().getBlock(), extractionType);
					}
				// Iterates over a copy so removed devices can be taken out of cachedDevices inside
				// the loop.
				for (Device device : new HashSet<>(cachedDevices))
					{
					if (device.isRemoved())
						cachedDevices.remove(device);
					}
				if (extractionType.equals(LiquidType.OIL))
					{
					// Refineries are kept when their input liquid is unset or already oil and
					// dropped when it is another liquid; devices that are not refineries are not
					// filtered.
					for (Device device : new ArrayList<>(cachedDevices))
						{
						if (device instanceof OilRefinery)
							{
							OilRefinery refinery = (OilRefinery) device;
							LiquidType liquid = refinery.getInputLiquid();
							if (liquid == null)
								{
								if (extractionType.equals(LiquidType.OIL))
									{
									continue;
									}
								cachedDevices.remove(device);
								continue;
								}
							if (liquid.equals(extractionType))
								{
								continue;
								}
							cachedDevices.remove(device);
							}
						}
					}
				// The snapshot is taken after the refinery filter, so the distant path uses the
				// filtered set.
				lastDevices = new HashSet<>(cachedDevices);
				moveLiquids(cachedDevices, extractionType, TUMaths.isPlayerNearby(getLocation(), MineMain.closeDistance));
				}
			 else
				{
				setFailReason("No connected pipe (Diorite Wall) above");
				}
			}
		}
	
	public LiquidType getExtractionType()
		{
		return extractionType;
		}
	
	private transient boolean waterBelow = false;
	
	/**
	 * Re-decides only when a player is near or no type is known yet. Water below outranks oil, so
	 * a pump over water inside an oil zone pumps water.
	 */
	private void updateExtractionType(boolean playerNear)
		{
		if (playerNear || extractionType == null)
			{
			ResourceZone rz = getOilZone();
			waterBelow = getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.WATER);
			if (rz != null && !waterBelow)
				{
				extractionType = LiquidType.OIL;
				// Oil ignores the water count and uses a fixed base of 100, before drive.
				waterPerTick = 100;
				return;
				}
			// Coming from oil, or not yet known, the water rate is counted again.
			if (!LiquidType.WATER.equals(extractionType))
				{
				updateWaterPerTick();
				}
			extractionType = LiquidType.WATER;
			}
		}
	
	private void moveLiquids(HashSet<Device> devices, LiquidType liquidType, boolean playerNear)
		{
		ResourceZone rz = getOilZone();
		if (devices.size() > 0)
			{
			boolean waterGiven = false;
			// Integer division drops the remainder: a rate of 100 over 3 targets gives 33 each, 99
			// in total.
			int baseWaterEach = getWaterPerTick() / devices.size();
			for (Device target : devices)
				{
				// Full targets are skipped, and their share is not handed on to the others.
				if (target.getStoredLiquid(liquidType) < target.getMaxLiquid(liquidType))
					{
					waterGiven = true;
					// giving water to device
					int liquidNeeded = target.getMaxLiquid(liquidType) - target.getStoredLiquid(liquidType);
					// Each target gets the smaller of its share and its free space, and for oil
					// exactly that amount is taken from the zone.
					if (liquidNeeded > baseWaterEach)
						{
						target.addLiquid(liquidType, baseWaterEach);
						if (liquidType.equals(LiquidType.OIL) && rz != null)
							rz.extractResource(baseWaterEach);
						// water given and consumed
						}
					 else
						{
						target.addLiquid(liquidType, liquidNeeded);
						if (liquidType.equals(LiquidType.OIL) && rz != null)
							rz.extractResource(liquidNeeded);
						}
					}
				}
			
			if (playerNear)
				{
				if (waterGiven)
					{
					getLocation().getBlock().getWorld().playSound(getLocation(), Sound.ITEM_BOTTLE_FILL, .5f, .8f);
					}
				}
			// Only when some target had room is the pipe line above tagged with the liquid and
			// given its decor tick.
			if (waterGiven)
				{
				if (Pipe.isPipe(getLocation().getBlock().getRelative(BlockFace.UP)))
					{
					Pipe pipe = (Pipe) getLocation().getBlock().getRelative(BlockFace.UP).getMetadata("MT-Pipe").get(0).value();
					pipe.getLine().addLiquidType(liquidType);
					pipe.getLine().decorTickPipeLine();
					}
				}
			}
		}
	
	/**
	 * Returns the first nearby zone whose type is the string OIL and that still holds resource; a
	 * drained zone yields null, so the next re-decision falls back to water.
	 */
	private ResourceZone getOilZone()
		{
		for (ResourceZone rz : ResourceZone.getNearResourceZones(getLocation()))
			{
			if (rz != null && rz.getResourceType() != null)
				if (rz.getResourceType().equals("OIL") && rz.getStoredResource() > 0)
					{
					return rz;
					}
			}
		return null;
		}
	
	/**
	 * Counts the liquid blocks connected to the specified position, stopping
	 * once the maximum number of blocks has been reached.
	 *
	 * @param startLocation The starting location.
	 * @param maxBlocks The maximum number of blocks to count.
	 * @param liquidType The type of liquid block to count (e.g., Material.WATER
	 *            or Material.LAVA).
	 * @param maxRange The maximum Manhattan distance from the start location.
	 * @return The number of liquid blocks found.
	 */
	public static int calculateLiquidBlocks(Location startLocation, int maxBlocks, Material liquidType, int maxRange)
		{
		// A null location or a non-positive limit returns 0 without touching the world.
		if (startLocation == null || maxBlocks <= 0)
			{
			return 0;
			}
		
		World world = startLocation.getWorld();
		if (world == null)
			{
			return 0;
			}
		
		Set<Block> visited = new HashSet<>();
		Queue<Block> queue = new LinkedList<>();
		int liquidBlocks = 0;
		
		Block startBlock = startLocation.getBlock();
		queue.offer(startBlock);
		
		// The limit is checked only between polled blocks, so one block's neighbours can carry the
		// total past maxBlocks: 24 found plus 5 new neighbours returns 29.
		while (!queue.isEmpty() && liquidBlocks < maxBlocks)
			{
			Block currentBlock = queue.poll();
			// The start block is marked here but never counted; only neighbours of the given
			// material add to the total.
			visited.add(currentBlock);
			
			// Check neighboring blocks (including diagonals)
			for (BlockFace face : BlockFace.values())
				{
				Block neighborBlock = currentBlock.getRelative(face);
				Location neighborLoc = neighborBlock.getLocation();
				// Distance is measured from the start location, not the current block, so the
				// search stays within maxRange of the starting point.
				if (!visited.contains(neighborBlock) && neighborBlock.getType().equals(liquidType) && TUMaths.getManhattanDistance(startLocation, neighborLoc) <= maxRange)
					{
					queue.offer(neighborBlock);
					// Marking at enqueue time means a block touching several queued blocks is
					// still counted once.
					visited.add(neighborBlock);
					liquidBlocks++;
					}
				}
			}
		
		return liquidBlocks;
		}
	}
