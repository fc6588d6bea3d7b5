/*
 * Builds the upgraded pylon's three-panel status screen and charges the grid a small amount of
 * power for the pylon each action cycle. updateUI reads the last-cycle figures kept by the
 * PowerGrid: its totals, battery state, and the per-device consumer and generator maps. It turns
 * them into lore lines on three display items, groups devices by name with a count and a summed
 * amount, and fills every other slot of the 27-slot inventory with gold panes. Clicks go to the
 * shared pylon upgrade handler in PowerPylon, and visual updates show a redstone-torch icon.
 */
package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Guide.MainMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.PowerGrid;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class PowerPylonMk2 extends PowerPylon {
	/**
	 * Power Pylons connect devices together wirelessly and distributes power
	 */

	private static final long serialVersionUID = -3923232797254451315L;

	/**
	 * Fixes this pylon's settings: an action timer of 6, an action cost of 2 power and a grid
	 * range of 30. Nothing in this class changes them later, unlike the substation's range, which
	 * the player can configure.
	 */
	public PowerPylonMk2(Location loc) {
		super(loc);
		setMaterial("OBSERVER");
		deviceName = "Power Pylon Mk2";
		setActionTimer(6);
		setActionPower(2);
		setOpenable(true);
		setGridRange(30);
		setUseUI(true);
		setStoreForm(false);
		updateDeviceHeadItem();
		displayLockedHorizontal = true;
	}

	@Override
	public int getGridScore() {
		// This is the per-device score; the "Grid Score" line in updateUI reads
		// grid.getGridScore() from the grid, not this value directly.
		return 2;
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- This device has a large power range.");
		lore.add("- Making it useful for power to other devices.");
		return lore;
	}

	@Override
	public void updateUI() {
		// Lore for the slot 13 "Grid Information" item; with no grid it holds only the red "No
		// Grid Connection" line.
		ArrayList<String> gridInfo = new ArrayList<String>();
		PowerGrid grid = getGrid();
		if (grid != null) {
			gridInfo.add(MineUtil.colon(" Current Load", MineItems.getEnergyIcon() + grid.getLastConsume()) + "/" + MineItems.getEnergyIcon() + grid.getPotentialLoad());
			
			gridInfo
					.add(MineUtil.colon(" Power Production", MineItems.getEnergyIcon() + grid.getLastGenerate() + "/" + MineItems.getEnergyIcon() + grid.getPotentialGeneration()));
			
			
			// Uses the last cycle's actual generation and consumption, not the potential values
			// shown above; e.g. 40 generated and 40 consumed gives 0, which still shows red.
			int netRate = getGrid().getLastGenerate() - grid.getLastConsume();
			String rate = "" + ChatColor.GREEN + MineItems.getEnergyIcon() + netRate;
			if (netRate <= 0) {
				// stripColor removes the green code before red is prefixed, so the line never
				// carries both colours.
				rate = ChatColor.RED + ChatColor.stripColor(rate);
			}
			gridInfo.add(MineUtil.colon(" Net Power", rate));
			
			//battery
			int maxCap = getGrid().batteryMaxCapacity();
			int bat = grid.batteryPower();
			String capStr = maxCap + "";
			String batStr = bat + "";
			// Both numbers are shortened together only when capacity exceeds 10000, so a 10000 cap
			// shows raw and a 10001 cap shows simplified, keeping the pair in one format.
			if (maxCap > 10000) {
				capStr = TUMaths.simplifyNumber(maxCap);
				batStr = TUMaths.simplifyNumber(bat);
			}
			gridInfo.add(MineUtil.colon(" Battery Power", MineItems.getEnergyIcon() + batStr + "/" + MineItems.getEnergyIcon() + capStr));
			

			gridInfo.add(MineUtil.colon(" Connections", getGrid().gridSize() + ""));
			
			//Grid score
			gridInfo.add(MineUtil.colon(" Grid Score", grid.getGridScore() + ""));
			
			//wasted output (send warning)
			if (bat >= maxCap && getGrid().getPower() > 0) {
				gridInfo.add(" ");
				gridInfo.add(MineItems.redBold() + " Wasting Power");
			}
			
		} else {
			gridInfo.add(MineItems.redBold() + " No Grid Connection");
		}
		

		ArrayList<String> loadInfo = new ArrayList<String>();
		if (grid != null) {
			int idleLoad = 0;
			int activeLoad = 0;
			int total = 0;
			// Maps each device to the amount it drew last cycle; the two name-keyed map pairs
			// below sum amounts and count devices per device name.
			HashMap<Device, Integer> lastConsumers = grid.getLastConsumers();
			HashMap<String, Integer> activeLoadConsumers = new HashMap<String, Integer>();
			HashMap<String, Integer> idleLoadConsumers = new HashMap<String, Integer>();
			HashMap<String, Integer> activeLoadConsumersCount = new HashMap<String, Integer>();
			HashMap<String, Integer> idleLoadConsumersCount = new HashMap<String, Integer>();
			// Iterates over a copy of the key set rather than the map's live keys.
			for (Device device : new ArrayList<Device>(lastConsumers.keySet())) {
				total = total + lastConsumers.get(device);
				
				//if the device drew power
				if (lastConsumers.get(device) != device.getIdlePower()) {
					activeLoad += device.getActionPower() + device.getIdlePower();
					activeLoadConsumers.put(device.getName(), activeLoadConsumers.getOrDefault(device.getName(), 0) + device.getActionPower() + device.getIdlePower());
					activeLoadConsumersCount.put(device.getName(), activeLoadConsumersCount.getOrDefault(device.getName(), 0) + 1);
				} else {
					idleLoad += device.getIdlePower();
					idleLoadConsumers.put(device.getName(), idleLoadConsumers.getOrDefault(device.getName(), 0) + device.getIdlePower());
					idleLoadConsumersCount.put(device.getName(), idleLoadConsumersCount.getOrDefault(device.getName(), 0) + 1);
				}
				
			}
			// Total Load sums the recorded draws, while the active and idle subtotals use each
			// device's getActionPower()/getIdlePower() values, so the subtotals can differ from
			// this total.
			loadInfo.add(MineUtil.colon(" Total Load", MineItems.getEnergyIcon() + total));
			
			loadInfo.add(" ");
			loadInfo.add(MineItems.whiteBold() + " Active Load >> " + MineItems.getEnergyIcon() + activeLoad);
			// One line per device name in HashMap order, e.g. three idle devices named the same
			// with idle power 1 appear as "3x <name> 3".
			for (String activeLoadDevice : new ArrayList<String>(activeLoadConsumers.keySet())) {
				loadInfo.add(ChatColor.GOLD + "  " + activeLoadConsumersCount.get(activeLoadDevice) + "x " + activeLoadDevice + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + activeLoadConsumers.get(activeLoadDevice));
			}
			
			loadInfo.add(" ");
			loadInfo.add(MineItems.whiteBold() + " Idle Load >> " + MineItems.getEnergyIcon() + idleLoad);
			for (String idleLoadDevice : new ArrayList<String>(idleLoadConsumers.keySet())) {
				loadInfo.add(ChatColor.GOLD + "  " + idleLoadConsumersCount.get(idleLoadDevice) + "x " + idleLoadDevice + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + idleLoadConsumers.get(idleLoadDevice));
			}
			
		} else {
			loadInfo.add(MineItems.redBold() + " No Grid Connection");
		}
		

		ArrayList<String> genInfo = new ArrayList<String>();
		if (grid != null) {
			int totalPower = 0;
			int renewablePower = 0;
			int dirtyPower = 0;
			// Maps each generator that produced last cycle to its output. Each is split into
			// renewable or non-renewable by PowerPylon.isReneweable on the device name.
			HashMap<Device, Integer> lastGenerators = grid.getLastGenerators();
			HashMap<String, Integer> renewableGenCount = new HashMap<String, Integer>();
			HashMap<String, Integer> renewableGenTotal = new HashMap<String, Integer>();
			HashMap<String, Integer> dirtyGenCount = new HashMap<String, Integer>();
			HashMap<String, Integer> dirtyGenTotal = new HashMap<String, Integer>();
			for (Device device : new ArrayList<Device>(lastGenerators.keySet())) {
				int genned = lastGenerators.get(device);
				totalPower += genned;
				
				if (PowerPylon.isReneweable(device.getName())) {
					renewablePower += genned;
					renewableGenTotal.put(device.getName(), renewableGenTotal.getOrDefault(device.getName(), 0) + genned);
					renewableGenCount.put(device.getName(), renewableGenCount.getOrDefault(device.getName(), 0) + 1);
				} else {
					dirtyGenTotal.put(device.getName(), dirtyGenTotal.getOrDefault(device.getName(), 0) + genned);
					dirtyGenCount.put(device.getName(), dirtyGenCount.getOrDefault(device.getName(), 0) + 1);
					dirtyPower += genned;
				}
				
				
			}
			genInfo.add(MineUtil.colon(" Total Power", MineItems.getEnergyIcon() + totalPower));
			
			genInfo.add(" ");
			genInfo.add(MineItems.whiteBold() + " Renewable Power >> " + MineItems.getEnergyIcon() + renewablePower);
			for (String device : new ArrayList<String>(renewableGenTotal.keySet())) {
				genInfo.add(ChatColor.GOLD + "  " + renewableGenCount.get(device) + "x " + device + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + renewableGenTotal.get(device));
			}
			
			
			genInfo.add(" ");
			genInfo.add(MineItems.whiteBold() + " Non-Renewable Power >> " + MineItems.getEnergyIcon() + dirtyPower);
			for (String device : new ArrayList<String>(dirtyGenTotal.keySet())) {
				genInfo.add(ChatColor.GOLD + "  " + dirtyGenCount.get(device) + "x " + device + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + dirtyGenTotal.get(device));
			}
			
			
			HashMap<String, Integer> inactiveCount = new HashMap<String, Integer>();
			HashMap<String, Integer> inactiveTotal = new HashMap<String, Integer>();
			int totalInactive = 0;
			// Generators on the grid that produced nothing last cycle are absent from
			// lastGenerators; their nominal getPowerGen() is summed as Inactive Power instead.
			for (Device device : grid.getPowerGenerators()) {
				if (!lastGenerators.containsKey(device)) {
					inactiveTotal.put(device.getName(), inactiveTotal.getOrDefault(device.getName(), 0) + device.getPowerGen());
					inactiveCount.put(device.getName(), inactiveCount.getOrDefault(device.getName(), 0) + 1);
					totalInactive += device.getPowerGen();
				}
			}
			genInfo.add(" ");
			genInfo.add(MineItems.whiteBold() + " Inactive Power >> " + MineItems.getEnergyIcon() + totalInactive);
			for (String device : new ArrayList<String>(inactiveTotal.keySet())) {
				genInfo.add(ChatColor.GOLD + "  " + inactiveCount.get(device) + "x " + device + " " + ChatColor.WHITE + MineItems.getEnergyIcon() + inactiveTotal.get(device));
			}
			
			
		} else {
			genInfo.add(MineItems.redBold() + " No Grid Connection");
		}

		
		// All three display items share custom model data 9524; their lore is the three lists
		// built above.
		ItemStack powerStack = TUItems.setModelData(TUItems.createItem(Material.OBSERVER, MineItems.whiteBold() + "Grid Information", gridInfo), 9524);
		ItemStack loadStack = TUItems.setModelData(TUItems.createItem(Material.RED_CONCRETE, MineItems.whiteBold() + "Load Information", loadInfo), 9524);
		ItemStack genStack = TUItems.setModelData(TUItems.createItem(Material.GREEN_CONCRETE, MineItems.whiteBold() + "Generation Information", genInfo), 9524);
		
		Inventory inv = getInventory();
		inv.setItem(8, createUpgradeStack());
		inv.setItem(15, genStack);
		inv.setItem(13, powerStack);
		inv.setItem(11, loadStack);
		
		
		
		// fill the remaining slots with GUI panes
		ItemStack gPane = MainMenu.createGoldPane();
		// Covers slots 0 through 26 but skips the four item slots (8, 11, 13, 15) so the panes
		// don't overwrite them.
		for (int i = 0; i <= 26; i++) {
			if (i != 13 && i != 11 && i != 15 && i != 8) {
				inv.setItem(i, gPane);
			}
		}
		
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// All UI clicks go to the shared pylon upgrade handler with this device's location and
		// facing.
		pylonUpgradeClick(getLocation(), getFacing(), event);
	}

	@Override
	public void action() {
		// check if grid has power
		if (getGrid() != null) {
			// The action cost is taken only when the grid can cover it; with no grid or too little
			// power nothing is consumed.
			if (getGrid().hasPower(getActionPower())) {
				getGrid().consumePower(this, getActionPower());
			}
		}

		// Runs on every action, even with no grid.
		checkPylonVisualUpdate();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_TORCH, 1.0);
	}

}
