/*
 * Turns sand, red sand or spider eyes into redstone or ender pearls with a random chance, one
 * input item per action, using 20 grid power. An amethyst shard in the inputs is used up to make
 * the attempt always succeed. A failed roll still consumes the input and the power but outputs
 * nothing. Fail reasons, sound and particles depend on whether a player is near.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class Infuser extends Device{

	private static final long serialVersionUID = 7571974070728037013L;

	public Infuser(Location loc) {
		super(loc);

		this.setMaterial("ENCHANTING_TABLE");
		deviceName = "Infuser";
		
		setActionTimer(2); //Seconds between actions.
		
		setGridRange(5);
		
		setUseUI(true);
		setRefreshInv(false);
		
		setIdlePower(1); //How much power is required to be connected to a grid.
		setActionPower(20);
		
		useAutoSlots();
		
		this.setStoreForm(true);
		//Pollution per action if possible.
		setPollutionGen(10);
		
		updateDeviceHeadItem();
	}
	
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Attempts to infuse items.");
		lore.add("- Infusing has a high chance to destroy inputs.");
		lore.add("- Can turn sand into redstone.");
		lore.add("- Redsand is much more likely to infuse.");
		lore.add("- Can turn spider eyes into enderpearls.");
		lore.add("- Uses amethyst shards to always infuse.");
		return lore;
	}
	public int getGridScore() {return 3;}
	public void updateUI() {
		useAutoUI();
	}
	
	public void action() {
		if (isPowered() == false) {return;} //Check if device is connected to a power grid.
		if (this.getOutputSlot() == -1) {this.setFailReason("No output space"); return;}
		boolean infused = false; boolean playSound = false;
		boolean playerNear = TUMaths.isPlayerNearby(this.getLocation(), MineMain.farDistance);
		// Low power only sets a fail reason here; "Nothing to infuse" below does not replace it.
		if (!getGrid().hasPower(this.getActionPower())) {this.setFailReason("Not enough power");}
		else if (this.getOutputSlot() != -1){
			// Only the first amethyst stack found is used; one shard is taken per successful
			// attempt.
			ItemStack amethyst = null;
			for (ItemStack stack : getInputItems()) {
				if (stack.getType().equals(Material.AMETHYST_SHARD)) {amethyst = stack; break;}
			}
			ItemStack spawnStack;
			for (ItemStack stack : getInputItems()) {
				boolean ran = false; boolean burned = false;
				Material spawnMat = null;
				// If rollRange(0, 99) returns 0 to 99, a roll of 25 or more burns, so sand and
				// spider eyes succeed on 25 of 100 values and red sand on 50.
				if (stack.getType().equals(Material.SAND)) {ran = true;spawnMat = Material.REDSTONE;if (TUMaths.rollRange(0, 99) >= 25) {burned = true;}}
				if (stack.getType().equals(Material.RED_SAND)) {ran = true;spawnMat = Material.REDSTONE;if (TUMaths.rollRange(0, 99) >= 50) {burned = true;}}
				if (stack.getType().equals(Material.SPIDER_EYE)) {ran = true;spawnMat = Material.ENDER_PEARL;if (TUMaths.rollRange(0, 99) >= 25) {burned = true;}}
				if (ran == true) {
					playSound = true; infused = true;
					// The input item is taken before the result is known, so a burned attempt
					// still uses it.
					logItem(stack, -1); stack.setAmount(stack.getAmount() - 1); 
					// A shard cancels the burn roll, so the output is always made when amethyst is
					// present.
					if (amethyst != null) {logItem(amethyst, -1);amethyst.setAmount(amethyst.getAmount() - 1);burned = false;}
					if (burned == false) {
						spawnStack = new ItemStack(spawnMat);
						getInventory().setItem(getOutputSlot(), spawnStack);
						logItem(spawnStack, 1);
					}
					
					// Power is used on every attempt, burned or not, and the break limits each
					// action to one input item.
					this.getGrid().consumePower(this, this.getActionPower());
					this.setConsumingPower(true); break;
				}
			}
		}
		if (!infused && getFailReason().equals("None")) {this.setFailReason("Nothing to infuse");}
		// Feedback only runs with a player within farDistance; the sound needs closeDistance, and
		// particles show when nothing was tried.
		if (playerNear) {
			if (playSound && TUMaths.isPlayerNearby(this.getLocation(), MineMain.closeDistance)) {
				getLocation().getWorld().playSound(getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 0.5f, 0.7f);
			} else if (infused == false) {
				spawnInactiveParticles();
			}
		}
	}
}
