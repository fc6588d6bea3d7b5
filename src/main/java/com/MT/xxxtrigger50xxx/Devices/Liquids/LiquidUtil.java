/*
 * Finds the devices that a pipe network joins to a source block, and plays a short animation of
 * liquid moving through that network for one player. A run of pipe starts at a wall block next to
 * the source and follows only that wall material and its matching polished junction block. Devices
 * count only when they touch a junction and accept the liquid. pulseConnectedDevices(Player,
 * Block, LiquidType) repeats the search of getConnectedDevices, recording its breadth-first
 * layers, then schedules fake block changes layer by layer. The Device overload picks the liquid
 * from the device's kind and repeats itself while the player holds the Pipe Tool.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Device.LiquidType;
import com.MT.xxxtrigger50xxx.Devices.Generators.HeatExchanger;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.OilRefinery;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;

public class LiquidUtil {
	
	
	/**
	 * Chunk marker key; hasBeenScanned checks only that it is present. It is built when the class
	 * loads, so the plugin instance must already exist by then.
	 */
	private static NamespacedKey oilKey = new NamespacedKey(MineMain.getPlugin(), "OilChunk");
	
	/**
	 * Returns every accepting device reachable through any pipe on the source's six sides, or an
	 * empty set if none touch it. The scanned set is shared across faces, so a pipe reached from
	 * one side is not walked again from another.
	 */
	public static HashSet<Device> getConnectedDevices(Block source, Device.LiquidType liquidType) {
		
		HashSet<Device> attachedDevices = new HashSet<Device>();
		ArrayList<BlockFace> faces = new ArrayList<BlockFace>();
		faces.add(BlockFace.UP);
		faces.add(BlockFace.DOWN);
		faces.add(BlockFace.EAST);
		faces.add(BlockFace.WEST);
		faces.add(BlockFace.NORTH);
		faces.add(BlockFace.SOUTH);
		
		HashSet<Block> scannedPiping = new HashSet<Block>();
		ArrayList<Block> unscannedPiping = new ArrayList<Block>();
		
		for (BlockFace face : faces) {
			
			Block sourceBlock = source.getRelative(face);
			
			if (isPipeBlock(sourceBlock)) {
				
				// Fixed per starting face, so a diorite run never merges into an andesite or
				// granite run it touches.
				Material wallMat = sourceBlock.getType();
				Material junctionMat = getJunctionMaterial(sourceBlock.getType());
				
				unscannedPiping.add(sourceBlock);
				
				// Counts blocks, not rounds, and is reset for each face. It is checked only after
				// a whole round, so a round can overshoot: with 10 scans left and 50 blocks
				// queued, all 50 are still processed.
				int maxScans = 200;
				while (unscannedPiping.size() > 0) {
					
					// Iterates a copy because addCardinalPipes appends to unscannedPiping; the
					// copy marks off one breadth-first layer.
					for (Block block : new ArrayList<Block>(unscannedPiping)) {
						
						scannedPiping.add(block);
						unscannedPiping.remove(block);
						
						addCardinalPipes(block, unscannedPiping, scannedPiping, attachedDevices, liquidType, wallMat, junctionMat);
						
						maxScans--;
					}
					
					if (maxScans <= 0) {break;}
				}
				
			}
			
		}
		
		return attachedDevices;
		
	}
	
	/**
	 * Each matching branch overwrites delay, which stays -1 if the device fits no branch or the
	 * refinery recipe matches none. In that case nothing repeats.
	 */
	public static void pulseConnectedDevices(Player player, Device liquidMover) {
		
		if (liquidMover != null) {
			
			long delay = -1L;
			
			if (liquidMover instanceof Pump) {
				Pump pump = (Pump) liquidMover;
				// A pump extracting anything other than water is pulsed as oil.
				if (pump.getExtractionType().equals(LiquidType.WATER)) {
					delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.WATER);
				} else {
					delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.OIL);
				}
			}
			
			if (liquidMover instanceof HeatExchanger) {
				delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.STEAM);
			}
			
			if (liquidMover instanceof BarrelPump) {
				BarrelPump liqMover = (BarrelPump) liquidMover;
				delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), liqMover.getTargetLiquidType());
			}
			
			if (liquidMover instanceof Boiler) {
				delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.STEAM);
			}
			
			if (liquidMover instanceof OilRefinery) {
				OilRefinery liqMover = (OilRefinery) liquidMover;
				String recipe = liqMover.getRecipeName();
				if (recipe.equals("Oil Cracking")) {
					delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.PETROL);
					// Oil Cracking shows three products: petrol now, heavy oil after 10 ticks and
					// light oil after 20 ticks.
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
						public void run() {
							pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.HEAVYOIL);
						}
					}, 10L);
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
						public void run() {
							pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.LIGHTOIL);
						}
					}, 20L);
					// Pushes the next cycle back 15 ticks. For example, a petrol pulse returning
					// 20 repeats at 35, after both staggered pulses have begun.
					delay += 15;
				}
				if (recipe.equals("Heavy Oil Cracking")) {
					delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.LIGHTOIL);
				}
				if (recipe.equals("Light Oil Cracking")) {
					delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.PETROL);
				}
				if (recipe.equals("Lubricant")) {
					delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.LUBRICANT);
				}
				if (recipe.equals("Sulfuric Acid")) {
					delay = pulseConnectedDevices(player, liquidMover.getLocation().getBlock(), LiquidType.SULFURIC_ACID);
				}
			}
			
			if (delay != -1L) {
				
				// Going offline, or letting go of the Pipe Tool, ends the repeating chain.
				if (!player.isOnline()) {return;}
				
				if (MineItems.isIndustrialItem(player.getInventory().getItemInMainHand(), "Pipe Tool")) {
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
						public void run() {
							pulseConnectedDevices(player, liquidMover);
						}
					}, delay);
				}
			}
			
		}
	}
	
	/**
	 * Returns 5 ticks for every layer key, including the always-empty layer 0. With one adjacent
	 * pipe and a single neighbour beyond it, keys 0 to 3 exist and 20 is returned. The first pipe
	 * appears in both layer 1 and layer 2, because order is incremented before the first round.
	 */
	public static long pulseConnectedDevices(Player player, Block source, Device.LiquidType liquidType) {
		
		HashSet<Device> attachedDevices = new HashSet<Device>();
		ArrayList<BlockFace> faces = new ArrayList<BlockFace>();
		faces.add(BlockFace.UP);
		faces.add(BlockFace.DOWN);
		faces.add(BlockFace.EAST);
		faces.add(BlockFace.WEST);
		faces.add(BlockFace.NORTH);
		faces.add(BlockFace.SOUTH);
		
		HashMap<Integer, HashSet<Block>> scannedOrder = new HashMap<Integer, HashSet<Block>>();
		HashMap<Integer, HashSet<Device>> scannedOrderDevices = new HashMap<Integer, HashSet<Device>>();
		HashSet<Block> scannedPiping = new HashSet<Block>();
		ArrayList<Block> unscannedPiping = new ArrayList<Block>();
		
		int order = 0;
		// Creating layers 0 and 1 up front keeps scannedOrder.get(1) below from returning null.
		scannedOrder.putIfAbsent(0, new HashSet<Block>());
		scannedOrder.putIfAbsent(1, new HashSet<Block>());
		scannedOrder.put(order, new HashSet<Block>());
		
		for (BlockFace face : faces) {
			
			// Every face restarts its layer numbering, so runs leaving different sides of the
			// source animate side by side.
			order = 0;
			
			Block sourceBlock = source.getRelative(face);
			
			if (isPipeBlock(sourceBlock)) {
				
				Material wallMat = sourceBlock.getType();
				Material junctionMat = getJunctionMaterial(sourceBlock.getType());
				
				unscannedPiping.add(sourceBlock);
				
				order = 1;
				scannedOrder.get(order).add(sourceBlock);
				int maxScans = 200;
				while (unscannedPiping.size() > 0) {
					
					order ++;
					
					scannedOrder.putIfAbsent(order, new HashSet<Block>());
					
					for (Block block : new ArrayList<Block>(unscannedPiping)) {
						
						scannedPiping.add(block);
						scannedOrder.get(order).add(block);
						unscannedPiping.remove(block);
						
						HashSet<Device> preDevices = new HashSet<Device>(attachedDevices);
						
						addCardinalPipes(block, unscannedPiping, scannedPiping, attachedDevices, liquidType, wallMat, junctionMat);
						
						// Devices are found one block at a time, so comparing sizes before and
						// after isolates the ones this block added; they join the layer's set.
						if (preDevices.size() != attachedDevices.size()) {
							HashSet<Device> added = new HashSet<Device>(attachedDevices);
							added.removeAll(preDevices);
							scannedOrderDevices.computeIfAbsent(order, k -> new HashSet<Device>()).addAll(added);
						}
						
						maxScans--;
					}
					
					if (maxScans <= 0) {break;}
				}
				
			}
			
		}
		
		// Water, and any type not listed, is shown blue. liquidType must not be null, because the
		// switch dereferences it.
		BlockData liquidColorMat = Bukkit.createBlockData(Material.BLUE_CONCRETE);
		
		switch (liquidType) {
			case OIL:
				liquidColorMat = Bukkit.createBlockData(Material.BLACK_CONCRETE);
				break;
			case STEAM:
				liquidColorMat = Bukkit.createBlockData(Material.WHITE_CONCRETE);
				break;
			case HEAVYOIL:
				liquidColorMat = Bukkit.createBlockData(Material.ORANGE_CONCRETE);
				break;
			case LIGHTOIL:
				liquidColorMat = Bukkit.createBlockData(Material.YELLOW_CONCRETE);
				break;
			case PETROL:
				liquidColorMat = Bukkit.createBlockData(Material.GRAY_CONCRETE);
				break;
			case LUBRICANT:
				liquidColorMat = Bukkit.createBlockData(Material.LIME_CONCRETE);
				break;
			case SULFURIC_ACID:
				liquidColorMat = Bukkit.createBlockData(Material.RED_CONCRETE);
				break;
			default:
				liquidColorMat = Bukkit.createBlockData(Material.BLUE_CONCRETE);
		}
		
		// An effectively final copy is needed so the anonymous Runnable below can capture the
		// colour.
		BlockData liquidColor = liquidColorMat;
		
		long delay = 0;
		for (Integer orderNumber : new ArrayList<Integer>(scannedOrder.keySet())) {
			
			// Incremented before scheduling, so even layer 0 starts 5 ticks out, and each later
			// key adds 5 more.
			delay += 5;
			
			for (Block pipeBlock : scannedOrder.get(orderNumber)) {
				
				// sendBlockChange shows the colour only to this player. Five ticks later it
				// restores whatever the real block holds at that moment.
				Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
					public void run() {
						
						if (!player.isOnline()) {return;}
						
						player.sendBlockChange(pipeBlock.getLocation(), liquidColor);
						Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() { 
							public void run() {
								
								if (!player.isOnline()) {return;}
								
								player.sendBlockChange(pipeBlock.getLocation(), pipeBlock.getBlockData());
							}
						}, 5L);
					}
				}, delay);
				
			}
			
			// Devices found in this layer flash green 10 ticks after its pipes, then revert 5
			// ticks later from the live block at their location.
			if (scannedOrderDevices.containsKey(orderNumber)) {
				
				for (Device device : scannedOrderDevices.get(orderNumber)) {
					
					Location loc = device.getLocation();
					
					Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
						public void run() {
							
							if (!player.isOnline()) {return;}
							
							player.sendBlockChange(loc, Bukkit.createBlockData(Material.GREEN_CONCRETE));
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
								public void run() {
									
									if (!player.isOnline()) {return;}
									
									player.sendBlockChange(loc, loc.getBlock().getBlockData());
								}
							}, 5L);
						}
					}, delay+10L);
					
				}
				
			}
			
		}
		
		// This is when the last layer's pipe flash starts; device flashes can finish up to 15
		// ticks later.
		return delay;
	}
	
	/**
	 * Andesite and granite walls map to their polished blocks. Every other material, including
	 * diorite wall, maps to polished diorite.
	 */
	public static Material getJunctionMaterial(Material mat) {
		if (mat.equals(Material.ANDESITE_WALL)) {
			return Material.POLISHED_ANDESITE;
		}
		if (mat.equals(Material.GRANITE_WALL)) {
			return Material.POLISHED_GRANITE;
		}
		return Material.POLISHED_DIORITE;
	}
	
	/**
	 * Checks the block's six neighbours, adding to the queue and the device set passed in.
	 */
	public static void addCardinalPipes(Block block, ArrayList<Block> unscannedPiping, HashSet<Block> scannedPiping, HashSet<Device> attachedDevices, LiquidType liquidType, Material wallMat, Material junction) {
		// Up
		checkFace(block, unscannedPiping, BlockFace.UP, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		
		// Down
		checkFace(block, unscannedPiping, BlockFace.DOWN, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		
		// East
		checkFace(block, unscannedPiping, BlockFace.EAST, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		
		// West
		checkFace(block, unscannedPiping, BlockFace.WEST, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		
		// North
		checkFace(block, unscannedPiping, BlockFace.NORTH, scannedPiping, attachedDevices, liquidType, wallMat, junction);
		
		// South
		checkFace(block, unscannedPiping, BlockFace.SOUTH, scannedPiping, attachedDevices, liquidType, wallMat, junction);
	}
	
	/**
	 * A neighbour is queued if it matches the run's wall or junction material and has not been
	 * scanned. A block already waiting in the queue can be added again.
	 */
	private static void checkFace(Block block, ArrayList<Block> unscannedPiping, BlockFace face, HashSet<Block> scannedPiping, HashSet<Device> attachedDevices, LiquidType liquidType, Material wallMat, Material junctionType) {
		
		Block scanTarget = block.getRelative(face);
		Material scanType = scanTarget.getType();
		
		if(scanType.equals(wallMat) || scanType.equals(junctionType)) {
			if (!scannedPiping.contains(scanTarget)) {
				unscannedPiping.add(scanTarget);
			}
		}
		
		// Only junction blocks look for devices, so a device touching a plain wall segment is
		// never connected.
		if (scanType.equals(junctionType)) {
			checkConnectedDevice(scanTarget, BlockFace.UP, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.DOWN, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.EAST, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.WEST, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.NORTH, attachedDevices, liquidType);
			checkConnectedDevice(scanTarget, BlockFace.SOUTH, attachedDevices, liquidType);
		}
		
	}
	
	/**
	 * Adds the device at the neighbouring location only if one exists there and it accepts the
	 * liquid.
	 */
	private static void checkConnectedDevice(Block block, BlockFace face, HashSet<Device> attachedDevices, LiquidType liquidType) {
		
		Device device = Device.getDevice(block.getRelative(face).getLocation());
		
		if (device != null) {
			if (device.acceptsLiquid(liquidType)) {
				if (!attachedDevices.contains(device)) {
					attachedDevices.add(device);
				}
			}
		}
	}
	
	/**
	 * Only the three wall types count, so a polished junction beside the source cannot start a
	 * run.
	 */
	public static boolean isPipeBlock(Block block) {
		if (block.getType().equals(Material.DIORITE_WALL) || block.getType().equals(Material.ANDESITE_WALL) || block.getType().equals(Material.GRANITE_WALL)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True whenever the marker key exists on the chunk's persistent data, whatever its value.
	 */
	public static boolean hasBeenScanned(Chunk chunk) {
		return chunk.getPersistentDataContainer().has(oilKey);
	}
}
