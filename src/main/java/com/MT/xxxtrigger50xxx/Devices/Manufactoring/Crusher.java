/*
 * Crushes one input stack per timed action into the result that MinetorioTables gives, using grid
 * power. Slots and UI come from the base device's auto layout. Before crushing, the action checks
 * for grid power, a free output slot and enough spare power.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Crusher extends Device{

	private static final long serialVersionUID = 7571974070728037013L;

	public Crusher(Location loc) {
		super(loc);

		this.setMaterial("GRINDSTONE");
		deviceName = "Crusher";
		setActionTimer(2); //Seconds between actions.
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1); //How much power is required to be connected to a grid.
		setActionPower(5);
		// Takes the base device's standard input and output slots; updateUI draws them with the
		// matching auto UI.
		useAutoSlots();
		setStoreForm(false);
		updateDeviceHeadItem();
		this.displayLockedHorizontal = true;
		displayRotationOffset = 180;
	}
	
	public int getGridScore() {return 2;}
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will crush inputted materials if possible.");
		lore.add("- Results are placed into the output slots.");
		lore.add("- You can crush the following.");
		lore.add("- Diorite, andesite, granite-");
		lore.add("- cobblestone, tuff and gravel.");
		lore.add("- Gravel when crushed give sand or flint.");
		lore.add("- Deepslate crushes into 2 cobblestone.");
		lore.add("- Logs, 8 sticks & bone blocks can be crushed for charcoal.");
		return lore;
	}
	
	public void updateUI() {
		useAutoUI();
	}
	public void action() {
		// An unpowered device returns without setting a fail reason.
		if (isPowered() == false) {return;} //Check if device is connected to a power grid.
		if (this.getOutputSlot() == -1) {this.setFailReason("No output space"); return;}
		
		if (getGrid().hasPower(this.getActionPower()) == false) {this.setFailReason("Not enough power"); return;}
		boolean crushed = false; boolean playSound = false;
		// Measured before crushing; sound and particles only run when a player is within
		// farDistance.
		boolean playerNear = TUMaths.isPlayerNearby(this.getLocation(), MineMain.farDistance);
		for (ItemStack input : getInputItems()) {
			if (MinetorioTables.isCrushable(input) == false) {continue;}
			ItemStack result = MinetorioTables.crushStack(input);
			int amountNeeded = MinetorioTables.crushCount(input);
			// The input must hold crushCount of the item, so e.g. a count of 2 needs two similar
			// items across the inputs, not only in this stack.
			if (result != null && getInventory().containsAtLeast(input, amountNeeded)) {
				getInventory().setItem(getOutputSlot(), result);
				TUMaths.removeStackAmount(getInventory(), input, amountNeeded);
				
				logItem(result, result.getAmount());
				logItem(input, -amountNeeded);
				
				this.getGrid().consumePower(this, this.getActionPower());
				this.setConsumingPower(true);
				playSound = true;
				crushed = true;
				// Only the first stack that can be crushed is processed, so each action makes at
				// most one result.
				break;
			}
		}
		if (crushed == false) {this.setFailReason("Nothing to crush");}
		// The sound needs a player within closeDistance; idle particles appear only when nothing
		// was crushed.
		if (playerNear) {
			if (playSound && TUMaths.isPlayerNearby(this.getLocation(), MineMain.closeDistance)) {
				getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_ANVIL_PLACE, 0.05f, 0.7f);
			} else if (crushed == false) {
				spawnInactiveParticles();
			}
		}
	}
}
