/*
 * Destroys one item from the first input stack on each 1-second action, using grid power. It makes
 * no output. It only runs when the device is powered, an output slot is free and the grid holds
 * the action power.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class Incinerator extends Device{

	private static final long serialVersionUID = 7571974070728037014L;
	private transient Item item = null;

	public Incinerator(Location loc) {
		super(loc);

		this.setMaterial("RED_NETHER_BRICK_SLAB");
		deviceName = "Incinerator";
		
		setActionTimer(1); //Seconds between actions.
		
		setGridRange(5);
		
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(1); //How much power is required to be connected to a grid.
		setActionPower(3);
		
		useAutoSlots();
		
		//Pollution per action if possible.
		setPollutionGen(2);
	}
	
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Deletes anything in the input slot.");
		return lore;
	}
	
	public void updateUI() {
		useAutoUI();
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.FLINT_AND_STEEL, 0.5);
	}
	
	/**
	 * Removes the item entity stored in the item field if one is set.
	 */
	public void cleanup() {
		if (item != null) {item.remove();}
	}
	
	public void action() {
		if (isPowered() == false) {return;} //Check if device is connected to a power grid.
		if (this.getOutputSlot() == -1) {this.setFailReason("No output space"); return;}
		
		boolean playSound = false;
		Sound sound = Sound.BLOCK_FIRE_AMBIENT;
		if (getGrid().hasPower(this.getActionPower())) {
			boolean ran = false;
			// The loop body runs at most once: it takes one item from the first input stack and
			// breaks, so ran is false only when the inputs are empty.
			for (ItemStack stack : getInputItems()) {
				ran = true;
				playSound = true;
				// The amount is lowered on the stack that getInputItems returns, so the item is
				// removed directly, with no removal call on the inventory.
				logItem(stack, -1); stack.setAmount(stack.getAmount() - 1); this.setConsumingPower(true);
				getGrid().consumePower(this, this.getActionPower());
				break;
			}
			if (!ran) {
				setFailReason("Nothing to incinerate"); spawnInactiveParticles();
			}
		} else setFailReason("Not Enough Power");
		
		// The fire sound plays only after an item was destroyed and a player is within
		// nearDistance.
		if (playSound && TUMaths.isPlayerNearby(this.getLocation(), MineMain.nearDistance)) {
			getLocation().getWorld().playSound(getLocation(), sound, 1f, 1f);
		}
	}
}
