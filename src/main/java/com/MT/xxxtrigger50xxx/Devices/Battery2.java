package com.MT.xxxtrigger50xxx.Devices;

import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * Stores the surplus power of its grid and gives it back when generation falls short. The
 * capacity is read from "Battery Max Capacity" when the battery is placed.
 */
public class Battery2 extends Device {

	private static final long serialVersionUID = -3923232797254450002L;

	private int capacity;
	private int storedPower = 0;

	public Battery2(Location loc) {
		super(loc);
		setMaterial("LODESTONE");
		deviceName = "Battery";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(true);
		setStoreForm(false);
		// Read once here, so changing the config later leaves this battery's capacity as it is.
		capacity = MineMain.getPlugin().getConfig().getInt("Battery Max Capacity");
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Stores surplus power of its grid.");
		lore.add("- Gives it back when the grid needs more power.");
		// Read from the config each time, so it can differ from the capacity of batteries already
		// placed.
		lore.add("- Capacity: " + MineMain.getPlugin().getConfig().getInt("Battery Max Capacity"));
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add(MineUtil.colon(" Stored Power", MineItems.getEnergyIcon() + storedPower + "/" + MineItems.getEnergyIcon() + capacity));
		return lore;
	}

	/**
	 * Empty: storedPower changes only through charge and drain.
	 */
	@Override
	public void action() {
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE, 0.5);
	}

	public int getCapacity() {
		return capacity;
	}

	public int getStoredPower() {
		return storedPower;
	}

	/**
	 * Stores up to amount; returns what was stored.
	 */
	public int charge(int amount) {
		// Clamped to the free room and to 0: capacity 100, stored 90, charge(25) stores 10. A
		// negative amount stores 0.
		int stored = Math.max(0, Math.min(amount, capacity - storedPower));
		storedPower += stored;
		return stored;
	}

	/**
	 * Takes up to amount; returns what was taken.
	 */
	public int drain(int amount) {
		// With 30 stored, drain(50) takes 30 and leaves 0; a negative amount takes 0.
		int taken = Math.max(0, Math.min(amount, storedPower));
		storedPower -= taken;
		return taken;
	}
}
