/*
 * Turns fuel items from the furnace's fuel slot into grid power, one action call at a time. When
 * the last item's burn time is spent, action takes one item from slot 1 and sets burnLeft to that
 * item's burn seconds. It then spends one unit per call while adding power to the grid.
 * getInventory returns the placed block's own furnace inventory, so fuel comes out of the real
 * block, and visualUpdate lights the block while burnLeft is positive.
 */
package com.MT.xxxtrigger50xxx.Devices.Generators;

import com.MT.triggersUtility.TUItems;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.block.Furnace;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A furnace block that burns the fuel in its fuel slot (slot 1) into grid power. Its UI is the
 * furnace's own inventory, so movers fill the same slot.
 */
public class CombustionGenerator extends Device {

	private static final long serialVersionUID = -3923232797254450003L;

	/**
	 * Seconds of burning left from the last fuel item.
	 */
	private int burnLeft = 0;

	public CombustionGenerator(Location loc) {
		super(loc);
		setMaterial("FURNACE");
		deviceName = "Combustion Generator";
		setActionTimer(1);
		setOpenable(true);
		setGridRange(5);
		setPowerGen(30);
		setPollutionGen(10);
		setStoreForm(false);
		// Slot 1 is the furnace fuel slot, and the same one-item list makes it both the only
		// clickable slot and the only input slot.
		ArrayList<Integer> slots = new ArrayList<Integer>();
		slots.add(1);
		setClickableSlots(slots);
		setInputSlots(slots);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Burns fuel from its fuel slot to make power.");
		lore.add("- Makes " + getPowerGen() + " power per second while burning.");
		return lore;
	}

	/**
	 * The placed furnace's live inventory (slot 1 is fuel); templates use the plain inventory.
	 */
	@Override
	public Inventory getInventory() {
		// Falls back to the Device inventory when there is no location, as with a template, or
		// when the block is no longer a furnace.
		if (getLocationREADONLY() != null) {
			BlockState state = getLocationREADONLY().getBlock().getState();
			if (state instanceof Furnace) {
				return ((Furnace) state).getInventory();
			}
		}
		return super.getInventory();
	}

	/**
	 * Does nothing, because the furnace's own inventory serves as the UI.
	 */
	@Override
	public void updateUI() {
	}

	@Override
	public void action() {
		if (getGrid() == null) {
			setFailReason("No Grid");
			return;
		}
		// A new item is taken only after the last one has burned out, so no fuel is used while
		// burnLeft is positive.
		if (burnLeft <= 0) {
			Inventory inventory = getInventory();
			ItemStack fuel = inventory.getItem(1);
			// Items whose burn seconds are zero stay in the slot and count as no fuel.
			if (TUItems.isValid(fuel) && MineUtil.burnSeconds(fuel.getType()) > 0) {
				burnLeft = MineUtil.burnSeconds(fuel.getType());
				logItem(fuel, -1);
				// A lava bucket is swapped for an empty bucket rather than having its amount
				// lowered.
				if (fuel.getType().equals(Material.LAVA_BUCKET)) {
					inventory.setItem(1, new ItemStack(Material.BUCKET));
				} else if (fuel.getAmount() > 1) {
					// For example, a stack of 5 coal becomes 4, and setItem writes the changed
					// stack back.
					fuel.setAmount(fuel.getAmount() - 1);
					inventory.setItem(1, fuel);
				} else {
					inventory.setItem(1, null);
				}
			} else {
				setFailReason("No Fuel");
			}
		}
		// This runs in the same call as a refuel, so an item worth 10 seconds gives power on 10
		// calls: this call takes burnLeft to 9, and the last call takes it to 0.
		if (burnLeft > 0) {
			burnLeft--;
			getGrid().addPower(this, getPowerGen());
			setProducingPower(true);
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		if (nearbyPlayer && getLocationREADONLY() != null) {
			BlockState state = getLocationREADONLY().getBlock().getState();
			if (state instanceof Furnace) {
				Furnace furnace = (Furnace) state;
				// The burn time is only set while a player is nearby, at 40 when burning and 0
				// when not, and update() writes the state back to the world.
				furnace.setBurnTime((short) (burnLeft > 0 ? 40 : 0));
				furnace.update();
			}
		}
		visualIconUpdate(nearbyPlayer, Material.COAL, 1.0);
	}
}
