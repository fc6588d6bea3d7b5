package com.MT.xxxtrigger50xxx;

import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.Transport.ProviderChest;
import com.MT.xxxtrigger50xxx.Devices.Transport.RequesterChest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

/**
 * One connected power network. Pylons (PowerPylon and subclasses) are the connectors: pylons
 * within each other's range share a grid, and every other device joins the grid of the nearest
 * pylon whose range (or the device's own range) covers it. Grids are rebuilt from scratch at the
 * start of a cycle whenever devices or ranges changed.
 *
 * One cycle is one Device.tickDevices call: generators add power, consumers draw it (this cycle's
 * generation first, then batteries), and at the end the surplus charges the batteries.
 */
public class PowerGrid {

	private static ArrayList<PowerGrid> grids = new ArrayList<PowerGrid>();
	/**
	 * Starts true so the first startCycle builds the grids.
	 */
	private static boolean dirty = true;

	/**
	 * Device → pylon it joined through (null for the pylons themselves).
	 */
	private LinkedHashMap<Device, Device> connected = new LinkedHashMap<Device, Device>();
	private ArrayList<Battery2> batteries = new ArrayList<Battery2>();

	private int generated = 0;
	private int usedGeneration = 0;
	private int consumed = 0;
	private int wasted = 0;
	private HashMap<Device, Integer> consumers = new HashMap<Device, Integer>();
	private HashMap<Device, Integer> generators = new HashMap<Device, Integer>();

	private int lastConsume = 0;
	private int lastGenerate = 0;
	private HashMap<Device, Integer> lastConsumers = new HashMap<Device, Integer>();
	private HashMap<Device, Integer> lastGenerators = new HashMap<Device, Integer>();

	/**
	 * Production statistics: item name → net amount logged (negative = consumed).
	 */
	private HashMap<String, Integer> itemLog = new HashMap<String, Integer>();

	public static void markDirty() {
		dirty = true;
	}

	/**
	 * Start of a cycle (Device.tickDevices): rebuild the grids if needed and reset this cycle's
	 * figures.
	 */
	public static void startCycle() {
		if (dirty) {
			rebuildGrids();
		}
		for (PowerGrid grid : grids) {
			grid.generated = 0;
			grid.usedGeneration = 0;
			grid.consumed = 0;
			grid.wasted = 0;
			// New maps rather than clear(): endCycle hands these same maps over as the last
			// figures.
			grid.consumers = new HashMap<Device, Integer>();
			grid.generators = new HashMap<Device, Integer>();
		}
	}

	/**
	 * End of a cycle: store the surplus in batteries, keep what did not fit as wasted power and
	 * publish the cycle's figures as the "last" ones.
	 */
	public static void endCycle() {
		for (PowerGrid grid : grids) {
			// Batteries fill in order; charge returns the amount it took.
			int surplus = grid.generated - grid.usedGeneration;
			for (Battery2 battery : grid.getBatteries()) {
				if (surplus <= 0) {
					break;
				}
				surplus -= battery.charge(surplus);
			}
			// After this, all generation counts as used, so between cycles getPower is only the
			// wasted power.
			grid.usedGeneration = grid.generated;
			// What no battery took stays available to consumers until the next cycle.
			grid.wasted = Math.max(0, surplus);
			grid.lastConsume = grid.consumed;
			grid.lastGenerate = grid.generated;
			// The maps are handed over, not copied.
			grid.lastConsumers = grid.consumers;
			grid.lastGenerators = grid.generators;
		}
	}

	private static void rebuildGrids() {
		dirty = false;
		// Kept to carry item statistics over to the new grids.
		ArrayList<PowerGrid> old = grids;
		grids = new ArrayList<PowerGrid>();
		ArrayList<Device> all = new ArrayList<Device>();
		ArrayList<Device> pylons = new ArrayList<Device>();
		for (Device device : Device.getDevices()) {
			if (device.isRemoved() || device.getLocationREADONLY() == null) {
				continue;
			}
			// Every device is reset, so a device no pylon reaches ends with no grid.
			device.setGrid(null);
			all.add(device);
			// Pylons with range 0 join like ordinary devices.
			if (device instanceof PowerPylon && device.getGridRange() > 0) {
				pylons.add(device);
			}
		}

		// Group pylons that reach each other.
		HashMap<Device, PowerGrid> pylonGrid = new HashMap<Device, PowerGrid>();
		for (Device pylon : pylons) {
			if (pylonGrid.containsKey(pylon)) {
				continue;
			}
			PowerGrid grid = new PowerGrid();
			grids.add(grid);
			ArrayList<Device> queue = new ArrayList<Device>();
			queue.add(pylon);
			// Marked when queued, so each pylon is queued once.
			pylonGrid.put(pylon, grid);
			while (!queue.isEmpty()) {
				Device current = queue.remove(queue.size() - 1);
				grid.connected.put(current, null);
				current.setGrid(grid);
				for (Device other : pylons) {
					// The larger of the two ranges decides, so a range-20 pylon links a range-5
					// pylon 15 blocks away. Linking is transitive through the fill.
					if (!pylonGrid.containsKey(other) && inRange(current, other, Math.max(current.getGridRange(), other.getGridRange()))) {
						pylonGrid.put(other, grid);
						queue.add(other);
					}
				}
			}
		}

		// Every other device joins the nearest pylon that reaches it.
		for (Device device : all) {
			if (pylonGrid.containsKey(device)) {
				continue;
			}
			Device best = null;
			double bestDistance = Double.MAX_VALUE;
			for (Device pylon : pylons) {
				if (!inRange(pylon, device, Math.max(pylon.getGridRange(), device.getGridRange()))) {
					continue;
				}
				// Squared distance is enough for comparing. On a tie the earlier pylon in the list
				// wins.
				double distance = pylon.getLocationREADONLY().distanceSquared(device.getLocationREADONLY());
				if (distance < bestDistance) {
					bestDistance = distance;
					best = pylon;
				}
			}
			if (best != null) {
				PowerGrid grid = pylonGrid.get(best);
				grid.connected.put(device, best);
				device.setGrid(grid);
			}
		}

		for (PowerGrid grid : grids) {
			// Battery order follows join order (LinkedHashMap), which sets charge and drain order.
			for (Device device : grid.connected.keySet()) {
				if (device instanceof Battery2) {
					grid.batteries.add((Battery2) device);
				}
			}
		}

		// Keep the item statistics of a grid that continues under a new object.
		for (PowerGrid before : old) {
			for (Device device : before.connected.keySet()) {
				PowerGrid now = device.getGrid();
				// Only the first new grid with an empty log inherits. A split grid keeps its
				// statistics in one part, and merged grids keep those of the first old grid
				// walked.
				if (now != null && now.itemLog.isEmpty()) {
					now.itemLog.putAll(before.itemLog);
					now.lastConsume = before.lastConsume;
					now.lastGenerate = before.lastGenerate;
					break;
				}
			}
		}
	}

	/**
	 * Same world and within range on every axis.
	 */
	private static boolean inRange(Device a, Device b, int range) {
		Location la = a.getLocationREADONLY();
		Location lb = b.getLocationREADONLY();
		// A cube test on block coordinates, not a sphere.
		if (!la.getWorld().equals(lb.getWorld())) {
			return false;
		}
		return Math.abs(la.getBlockX() - lb.getBlockX()) <= range && Math.abs(la.getBlockY() - lb.getBlockY()) <= range
				&& Math.abs(la.getBlockZ() - lb.getBlockZ()) <= range;
	}

	private ArrayList<Battery2> getBatteries() {
		return batteries;
	}

	// ---------------------------------------------------------------- power

	public boolean hasPower(int amount) {
		if (amount <= 0) {
			return true;
		}
		// Counts free generation, wasted power and stored battery power.
		return getPower() + batteryPower() >= amount;
	}

	/**
	 * Draws from this cycle's generation first (between cycles: the power the batteries could not
	 * take), then from the batteries.
	 */
	public void consumePower(Device consumer, int amount) {
		if (amount <= 0) {
			return;
		}
		consumed += amount;
		consumers.put(consumer, consumers.getOrDefault(consumer, 0) + amount);
		// Example: generated 100, used 70, no waste, draw 50: 30 comes from generation and 20 from
		// batteries. consumed records the full 50 either way.
		int fromGeneration = Math.min(amount, generated - usedGeneration);
		usedGeneration += fromGeneration;
		int fromWasted = Math.min(amount - fromGeneration, wasted);
		wasted -= fromWasted;
		int rest = amount - fromGeneration - fromWasted;
		for (Battery2 battery : getBatteries()) {
			if (rest <= 0) {
				break;
			}
			rest -= battery.drain(rest);
		}
	}

	public void addPower(Device generator, int amount) {
		if (amount <= 0) {
			return;
		}
		generated += amount;
		generators.put(generator, generators.getOrDefault(generator, 0) + amount);
	}

	/**
	 * Generation left unused: during a cycle what is still free, after it what the batteries
	 * could not take.
	 */
	public int getPower() {
		return (generated - usedGeneration) + wasted;
	}

	public int getLastConsume() {
		return lastConsume;
	}

	public int getLastGenerate() {
		return lastGenerate;
	}

	public int getPotentialLoad() {
		int load = 0;
		for (Device device : connected.keySet()) {
			load += device.getIdlePower() + device.getActionPower();
		}
		return load;
	}

	public int getPotentialGeneration() {
		int gen = 0;
		for (Device device : getPowerGenerators()) {
			gen += device.getPowerGen();
		}
		return gen;
	}

	public int batteryMaxCapacity() {
		int capacity = 0;
		for (Battery2 battery : getBatteries()) {
			capacity += battery.getCapacity();
		}
		return capacity;
	}

	public int batteryPower() {
		int power = 0;
		for (Battery2 battery : getBatteries()) {
			power += battery.getStoredPower();
		}
		return power;
	}

	public int gridSize() {
		return connected.size();
	}

	public int getGridScore() {
		int score = 0;
		for (Device device : connected.keySet()) {
			score += device.getGridScore();
		}
		return score;
	}

	public HashMap<Device, Integer> getLastConsumers() {
		return lastConsumers;
	}

	public HashMap<Device, Integer> getLastGenerators() {
		return lastGenerators;
	}

	public Iterable<Device> getPowerGenerators() {
		ArrayList<Device> list = new ArrayList<Device>();
		for (Device device : connected.keySet()) {
			if (device.getPowerGen() > 0) {
				list.add(device);
			}
		}
		return list;
	}

	/**
	 * A copy: callers may remove devices while walking it.
	 */
	public HashMap<Device, Device> getConnectedDevices() {
		return new HashMap<Device, Device>(connected);
	}

	/**
	 * Disconnects the device; it joins again, under the current ranges, when the grids are rebuilt
	 * at the start of the next cycle.
	 */
	public void removeDevice(Device device) {
		connected.remove(device);
		batteries.remove(device);
		// Only clears the device's grid if it still points here.
		if (device.getGrid() == this) {
			device.setGrid(null);
		}
		markDirty();
	}

	public void logItem(ItemStack stack, int delta) {
		if (stack == null) {
			return;
		}
		String name = stack.getType().toString();
		// Statistics use the colour-stripped display name, or the material name when there is
		// none.
		if (stack.hasItemMeta() && stack.getItemMeta().hasDisplayName()) {
			name = ChatColor.stripColor(stack.getItemMeta().getDisplayName());
		}
		itemLog.put(name, itemLog.getOrDefault(name, 0) + delta);
	}

	public Iterable<RequesterChest> getRequesterChests() {
		ArrayList<RequesterChest> list = new ArrayList<RequesterChest>();
		for (Device device : connected.keySet()) {
			if (device instanceof RequesterChest && !device.isRemoved()) {
				list.add((RequesterChest) device);
			}
		}
		return list;
	}

	public Iterable<ProviderChest> getProviderChests() {
		ArrayList<ProviderChest> list = new ArrayList<ProviderChest>();
		for (Device device : connected.keySet()) {
			if (device instanceof ProviderChest && !device.isRemoved()) {
				list.add((ProviderChest) device);
			}
		}
		return list;
	}
}
