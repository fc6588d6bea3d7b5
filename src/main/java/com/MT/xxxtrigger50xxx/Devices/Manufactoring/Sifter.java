/*
 * Sifts one item per action: finds the first input stack MinetorioTables accepts, puts its sift
 * result in the output slot, removes one of the input and charges the action power. A null result
 * skips that stack without cost. An AIR result still uses up the input and power but places
 * nothing. The output-space check comes before the power check, so a full output costs nothing.
 * The transient item field is removed from the world in cleanup.
 */
package com.MT.xxxtrigger50xxx.Devices.Manufactoring;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class Sifter extends Device{

	private static final long serialVersionUID = 7571974070728037016L;

	/**
	 * Transient, so it is not serialized with the device; cleanup removes it from the world when
	 * set.
	 */
	private transient Item item = null;
	
	public Sifter(Location loc) {
		super(loc);
		setMaterial("SANDSTONE_SLAB");
		deviceName = "Sifter";
		setActionTimer(2);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(2);
		useAutoSlots();
		setPollutionGen(2);
		updateDeviceHeadItem();
		
		displayYScaleShift = -1.0f;
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Sifts through sand and dirt to get trace materials.");
		lore.add("- Sand and dirt give different trace materials.");
		lore.add("- Both have a chance to be consumed if nothing is found.");
		lore.add("- Soul Sand and Soul Soil can be sifted as well.");
		lore.add("- Output slots are the bottom row of slots.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BOWL, 0.5);
	}
	
	@Override
	public void cleanup() {
		if(item != null) {
			item.remove();
		}
	}
	
	@Override
	public void action() {
		if(isPowered()){
			// Checked before any power use, so no power is consumed while the output slots are
			// full.
			if(getOutputSlot() == -1) {
				setFailReason("No output space");
				return;
			}
			
			boolean playSound = false;
			Sound sound = Sound.BLOCK_SAND_BREAK;
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.nearDistance);
			if(getGrid().hasPower(getActionPower())) {
				
				boolean sifted = false;
				
				for(ItemStack stack : getInputItems()) {
					if(MinetorioTables.isSiftable(stack)) {
						ItemStack result = MinetorioTables.siftStack(stack);
						// A null result moves on to the next input stack; nothing is consumed for
						// it.
						if(result == null) {
							continue;
						}
						
						// AIR marks a sift that found nothing: the input and power are still taken
						// and the sound still plays, but the output is left untouched.
						boolean isAir = result.getType().equals(Material.AIR);
						
						if(!isAir) {
							getInventory().setItem(getOutputSlot(), result);
						}
						
						playSound = true;
						logItem(stack, -1);
						// A result is logged as produced only when it is not itself siftable and
						// not AIR; the consumed input is always logged as -1.
						if(!MinetorioTables.isSiftable(result)) {
							if(!isAir) {
								logItem(result, result.getAmount());
							}
						}
						stack.setAmount(stack.getAmount() - 1);
						getGrid().consumePower(this, getActionPower());
						setConsumingPower(true);
						sifted = true;
						// Stops after the first successful sift, so at most one input item is used
						// per action.
						break;
					}
				}
				if(!sifted){
					setFailReason("Nothing to sift through");
				}
			}else{
				setFailReason("Not Enough Power");
			}
			
			// The sound needs both a sift this action and a player within MineMain.nearDistance.
			if(playSound && playerNear) {
				getLocation().getWorld().playSound(getLocation(),sound, 1.0F, 1.0F);
			}
		}
	}
}
