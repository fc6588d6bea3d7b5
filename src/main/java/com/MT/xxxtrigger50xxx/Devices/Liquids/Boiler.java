/*
 * Runs a fuel-burning boiler device that turns piped-in water into steam and hands that steam to
 * connected steam devices. Its fuel slot and display live in a detached furnace block state, which
 * createFurnace builds lazily and restores from fuelString and lastFuel; cleanup saves those two
 * because the furnace itself is transient. Each action tick first pushes stored steam out, then
 * converts water while burning, then counts burn time down by one. Only after that does it load a
 * new fuel item. visualUpdate copies the virtual furnace's burn time onto the real block when
 * players are nearby.
 */
package com.MT.xxxtrigger50xxx.Devices.Liquids;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.ArrayList;
import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Boiler extends Device{

	private static final long serialVersionUID = -3929309797254251315L;
	
	/*
	 * Related to the steam stored
	 */
	private int generatedSteam = 18;
	/**
	 * Stored steam, capped at 100 in action and drained by moveSteam.
	 */
	public int steam = 0;
	
	/**
	 * Virtual furnace that holds the fuel slot and the GUI; being transient, it is null after
	 * deserialization until createFurnace runs.
	 */
	private transient Furnace furnace;
	/**
	 * Serialized copy of the fuel stack, written by cleanup and consumed once by createFurnace.
	 */
	private String fuelString;

	public Boiler(Location loc) {
		super(loc);
		
		this.setMaterial("BLAST_FURNACE");
		
		this.deviceName = "Boiler";
		this.setActionTimer(1);
		this.setOpenable(false);
		this.setGridRange(5);
		this.setStoreForm(false);
		// A capacity of 100 holds enough water for three 30-unit conversions.
		this.addLiquidType(LiquidType.WATER, 100);
		this.setUseUI(true);
		
		// Slots 0 and 1 of the furnace view are clickable, but later only slot 1, the fuel slot,
		// is listed as an input slot.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(0);
		slots.add(1);
		this.setClickableSlots(slots);
		this.setNeedsPower(false);
		slots.clear();
		slots.add(1);
		this.setInputSlots(slots);
		
		this.setAllowPowerIndicator(false);

		this.setPollutionGen(35);
		
		this.chainingMoverBehavior = true;
	}

	/**
	 * Remaining burn time, copied from the furnace on every burning tick and by cleanup so that
	 * createFurnace can restore it.
	 */
	private short lastFuel = 0;
	
	private transient Furnace visualFurnace;
	
	public void createFurnace() {
		// Built from block data rather than a placed block, so this furnace exists only for its
		// inventory and its burn and cook values.
		this.furnace = (Furnace) Bukkit.createBlockData(Material.FURNACE).createBlockState();
		this.furnace.setCustomName(MineItems.goldBold() + "Boiler");
		
		
		furnace.setCookTimeTotal(5);
		furnace.setBurnTime(lastFuel);
		
		updateArrow();
		
		if (this.fuelString != null) {
			this.furnace.getInventory().setFuel(TUItems.createStackFromString(fuelString));
		}
		
		// Cleared so that a later createFurnace cannot restore the same fuel a second time.
		fuelString = null;
		
		this.updateInventoryView();
	}
	
	
	public Furnace getFurnace() {
		return furnace;
	}
	
	@Override
	public void cleanup() {


		// Saves only when a fuel item is present; an empty slot leaves the earlier fuelString and
		// lastFuel as they were.
		if (getFurnace() != null && getFurnace().getInventory().getFuel() != null) {
			this.fuelString = TUItems.createStackString(getFurnace().getInventory().getFuel());
			this.lastFuel = getFurnace().getBurnTime();
		}
		
	}
	
	@Override
	public ArrayList<String> stackDescription() {
		
		ArrayList<String> lore = new ArrayList<String>();
		
		lore.add(ChatColor.RED + "- 30" + "\uD83D\uDCA7");
		lore.add(ChatColor.GREEN + "+ " + generatedSteam + "\uD83D\uDCA8");
		lore.add("- Burns fuel to create steam.");
		lore.add("- Burns fuel twice as long.");
		lore.add("- Requires water piping connection.");
	
		return lore;
	}
	
	@Override
	public void updateUI() {
		//Do nothing, use the furnace GUI.
	}
	
	@Override
	public Inventory getInventory() {
		
		if (furnace == null) {
			createFurnace();
		}
		
		return getFurnace().getInventory();
	}
		
	@Override
	public void visualUpdate(boolean nearby) {

		if (nearby) {
			
			// Without a virtual furnace there is no burn time to copy.
			if (this.furnace == null) return;
			
			if (MinetorioListener.isPlayerNearbyOPT(getLocation(), 32)) {
				
				//Maintains a persistent furnace to display state in the world.
				if (visualFurnace == null) {
					// Caches the state of the real block in the world so the display needs no
					// re-read on each tick.
					visualFurnace = (Furnace) getLocation().getBlock().getState();
				}
				
				// Writing burn time and calling update pushes the lit or unlit look to the real
				// block.
				visualFurnace.setBurnTime(furnace.getBurnTime());
				visualFurnace.update();
				
			}else {
				// Drops the cached state when no player is within 32 blocks, so a fresh state is
				// read next time.
				visualFurnace = null;
			}
			
			if (MinetorioListener.isPlayerNearbyOPT(getLocation(), 8)) {
				this.updateInventoryView();
			}
		
		}
		
	}

	
	/**
	 * Cook-progress step shown as the furnace GUI arrow, cycling from 0 to 5 against a cook total
	 * of 5.
	 */
	private short arrow = 0;
	
	private void updateArrow() {
		arrow++;
		
		// Example: arrow 5 becomes 6 and wraps to 0; while burn time is 0 the arrow always stays
		// empty.
		if (arrow > 5 || furnace.getBurnTime() == 0){
			arrow = 0;	
		}
		
		furnace.setCookTimeTotal(5);
		furnace.setCookTime(arrow);
	}
	
	@Override
	public void action() {
		if (furnace == null) {
			createFurnace();
		}
		
		// Neighbouring pipe lines are checked before anything moves.
		for (Block block : TUMaths.getNearbyBlocks6Sided(this.getLocation().getBlock())) {
			PipeLine.pipeLineCheck(block);
		}
		
		if (this.getGrid() != null){
			
			// Steam is pushed out before new steam is made, so the 18 made on this tick waits
			// until the next one.
			if (this.steam > 0) {

				moveSteam();
				
			}
			
			
			if (furnace.getBurnTime() > 0) {
				
				//Create pollution while burning.
				this.createPollution(true);
				
				if (this.hasLiquid(LiquidType.WATER, 30)) {
					this.removeLiquid(LiquidType.WATER, 30);
					steam += generatedSteam;
					// Example: 90 + 18 = 108 is capped to 100, and the extra 8 is lost.
					if (steam > 100) steam = 100;
				}
				
			}
			
			// Burn time drops by one per action, and lastFuel tracks it so the value survives
			// serialization.
			if (furnace.getBurnTime() > 0) {
				furnace.setBurnTime((short)(furnace.getBurnTime() - 1));
				updateArrow();
				
				lastFuel = this.getFurnace().getBurnTime();
			}
			
			// Refuels only when burn time has reached zero and water for one conversion is
			// present, so fuel is not started without water.
			if (furnace.getBurnTime() == 0 && hasLiquid(LiquidType.WATER, 30)) {
				
				ItemStack fuelStack = this.furnace.getInventory().getFuel();
				
				if (fuelStack != null) {
					
					// An empty bucket left over from lava fuel blocks refueling until someone
					// takes it out.
					if (fuelStack.getType().equals(Material.BUCKET)) {
						return;
					}

	
					int amount = fuelStack.getAmount();
					
					// Doubling the burn seconds gives the longer burn stated in the lore.
					this.furnace.setBurnTime((short)(MineUtil.burnSeconds(fuelStack.getType()) * 2));
					
					updateArrow();

					this.logItem(fuelStack, -1);

					// The last lava bucket becomes an empty bucket; any other last item clears the
					// slot to air.
					if (amount - 1 > 0) {
						fuelStack.setAmount(amount - 1);
						this.furnace.getInventory().setFuel(fuelStack);
					}else if (!fuelStack.getType().equals(Material.LAVA_BUCKET)) {
						this.furnace.getInventory().setFuel(new ItemStack(Material.AIR));
					}else {
						this.furnace.getInventory().setFuel(new ItemStack(Material.BUCKET));
					}
					
					this.visualUpdate(TUMaths.isPlayerNearby(this.getLocation(),MineMain.distantDistance));
	
					
				}

				
			}
			
		}
	
	}
	
	public void updateInventoryView() {
		
		if (furnace == null) return;
		
		FurnaceInventory finv = furnace.getInventory();
		ArrayList<String> lore = TUItems.basicLore(MineUtil.colon(" Stored Water", this.getStoredLiquid(LiquidType.WATER) + "/" + this.getMaxLiquid(LiquidType.WATER)));
		
		lore.add(MineUtil.colon(" Burn Time",furnace.getBurnTime() + "s"));
		
		
		if (!hasLiquid(LiquidType.WATER, 30)) {
			lore.add(ChatColor.RED + " - Need more water!");
		}
		
		if (!this.getPoweredState().equals(PoweredState.ON)) {
			lore.add(ChatColor.RED + " - " + this.getPoweredStateString());
		}
		
		
		// Display items fill the smelting and result slots, so the furnace GUI shows water and
		// steam instead of real items.
		finv.setSmelting(TUItems.setModelData(TUItems.createItem(Material.WATER_BUCKET, MineItems.goldBold() + "Stored Water", lore), 9530));
		
		ArrayList<String> steamLore = TUItems.basicLore(MineUtil.colon(" Stored Steam", steam + "/100"));
		steamLore.add(MineUtil.colon(" Burn Time",furnace.getBurnTime() + "s"));

		finv.setResult(TUItems.setModelData(TUItems.createItem(Material.GLASS, MineItems.goldBold() + "Stored Steam", steamLore), 9528));
		
	}
	
	private transient HashSet<Device> cachedDevices = null;
	
	private void moveSteam() {
		
		// Reuses the connected-device set while no player is within 64 blocks, rescanning pipes
		// only when someone is near or no cache exists yet.
		if (TUMaths.isPlayerNearby(this.getLocation(), 64) || cachedDevices == null) {
			cachedDevices = LiquidUtil.getConnectedDevices(getLocation().getBlock(), LiquidType.STEAM);
		}
		
		// Loops over a copy so that removing from cachedDevices does not break the iteration.
		for (Device device : new HashSet<Device>(cachedDevices)) {
			if (device.isRemoved()) {
				cachedDevices.remove(device);
			}
		}
		
		if (cachedDevices.size() > 0) {
			
			// Example: 100 steam over 3 devices gives 33 each; a device short by only 10 takes 10,
			// and the integer remainder stays in the boiler.
			int baseSteamEach = steam / cachedDevices.size();
			
			boolean steamGiven = false;
			
			for(Device device : cachedDevices) {
				
				if (device.getStoredLiquid(LiquidType.STEAM) < device.getMaxLiquid(LiquidType.STEAM)) {
					
					int liquidNeeded = device.getMaxLiquid(LiquidType.STEAM) - device.getStoredLiquid(LiquidType.STEAM);
					
					if (liquidNeeded > baseSteamEach) {
						device.addLiquid(LiquidType.STEAM, baseSteamEach);
						steam -= baseSteamEach;
					}else {
						device.addLiquid(LiquidType.STEAM, liquidNeeded);
						steam -= liquidNeeded;
					}
					steamGiven = true;
				}
			}
			
			if (steamGiven) {
				
				// Marks each adjacent pipe line as carrying steam and ticks its decoration.
				for (Block block : TUMaths.getNearbyBlocks6Sided(getLocation().getBlock())) {
					if (Pipe.isPipe(block)) {

						Pipe pipe = (Pipe) block.getMetadata("MT-Pipe").get(0).value();
						pipe.getLine().addLiquidType(LiquidType.STEAM);
						
						pipe.getLine().decorTickPipeLine();
					}
				}
			}
			
		}
		
	}
	
	
	
	
	
}
