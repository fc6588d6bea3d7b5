/*
 * A powered device that, on each action, scans entities in a cube around its location. It turns
 * one empty bucket into a milk bucket for each cow, or one bowl into mushroom stew for each
 * mooshroom, and writes each result into the current output slot. For every entity the bucket pass
 * runs first, and the bowl pass runs only if no bucket was used. Each success draws action power
 * from the grid and takes one item from the input stack.
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.MushroomCow;
import org.bukkit.inventory.ItemStack;

public class AutoMilker extends Device {

	private static final long serialVersionUID = 7571974070728037022L;

	/**
	 * Transient, so it is not saved with the device; cleanup removes it from the world if it is
	 * set.
	 */
	private transient Item item = null; 
	
	public AutoMilker(Location loc) {
		super(loc);
		this.setMaterial("QUARTZ_SLAB");
		this.deviceName = "Auto Milker";
		this.setActionTimer(5);
		this.setGridRange(5);
		this.setUseUI(true);
		this.setRefreshInv(false);
		this.setIdlePower(1);
		this.setActionPower(5);
		this.useAutoSlots();
		this.setPollutionGen(5);
	}
	
	@Override
	public ArrayList<String> stackDescription(){
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will milk any cows nearby!");
		lore.add("- This requires a empty bucket to be in the input slots to operate.");
		lore.add("- Input slots are the top row of slots.");
		lore.add("- Each milk bucket collected is placed into its own output slot.");
		
		lore.add("- A mover will only extract items from the output slots.");
		lore.add("- Output slots are the bottom row of slots.");
		
		lore.add("- Range is limited to a 10x10x10 area.");
		return lore;
	}
	
	@Override
	public void updateUI() {
		this.useAutoUI();
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		super.visualIconUpdate(nearbyPlayer, Material.MILK_BUCKET, 0.5);
	}
	
	@Override
	public void cleanup(){
		if (item != null){
			item.remove();
		}
	}

	@Override
	public void action() {
		if (!this.isPowered()){
			return;
		}
		// getOutputSlot returns -1 when there is no free output slot, so nothing can be produced.
		if (this.getOutputSlot() == -1){
			this.setFailReason("No output space");
			return;
		}
		
		boolean playSound = false;
		final boolean playerNear = TUMaths.isPlayerNearby(this.getLocation(), MineMain.distantDistance);
		boolean hasBuckets = false;
		
		for (Entity entity : MineUtil.getEntitiesInCubeRange(this.getLocation(), 5.0)){
			// Scanning stops once the grid cannot supply action power for one more milking.
			if (!this.getGrid().hasPower(this.getActionPower())){
				break;
			}
			
			// Checked again because each milking fills an output slot, so once output is full
			// every remaining entity is skipped.
			if (this.getOutputSlot() == -1){
				continue;
			}
			
			boolean milked = false;
			// The break at the end means only the first bucket stack is looked at, so at most one
			// bucket is used per entity. hasBuckets is set even when the entity is not a cow.
			for (ItemStack stack : this.getInventory()){
				if (stack == null || !stack.getType().equals(Material.BUCKET)){
					continue;
				}
				hasBuckets = true;
				
				if (entity.getType().equals(EntityType.COW)){
					Cow cow = (Cow)entity;
					
					if (playerNear){
						MineUtil.spawnParticleLine(TUMaths.centerLocation(this.getLocation(), 0.8), cow.getEyeLocation(), MineMain.version.getDrippingLavaParticle(), 1, 0.5);	
					}
					
					this.getGrid().consumePower(this, this.getActionPower());
					this.setConsumingPower(true);
					
					ItemStack milk = new ItemStack(Material.MILK_BUCKET);
					this.getInventory().setItem(this.getOutputSlot(), milk);
					
					this.logItem(stack, -1);
					this.logItem(milk);
					// Takes one from the input stack; a stack of 1 drops to 0.
					stack.setAmount(stack.getAmount()-1);
					
					playSound = true;
					milked = true;
				}
				
				break;
			}
			
			// An entity just milked with a bucket skips the bowl pass.
			if (milked){
				continue;
			}
			
			
			// Bowls also set hasBuckets, so either kind of container stops the inactive particles.
			for (ItemStack stack : this.getInventory()){
				if (stack == null || !stack.getType().equals(Material.BOWL)){
					continue;
				}
				hasBuckets = true;
				
				if (entity.getType().equals(EntityType.MOOSHROOM)){
					MushroomCow cow = (MushroomCow)entity;
					
					if (playerNear){
						MineUtil.spawnParticleLine(TUMaths.centerLocation(this.getLocation(), 0.8), cow.getEyeLocation(), MineMain.version.getDrippingLavaParticle(), 1, 0.5);	
					}
					
					this.getGrid().consumePower(this, this.getActionPower());
					this.setConsumingPower(true);
					
					ItemStack milk = new ItemStack(Material.MUSHROOM_STEW);
					this.getInventory().setItem(this.getOutputSlot(), milk);
					
					this.logItem(stack, -1);
					this.logItem(milk);
					stack.setAmount(stack.getAmount()-1);
					
					playSound = true;
				}
				
				break;
			}
			
		}
		
		// The sound plays once per action, however many animals were milked.
		if (playSound){
			this.getLocation().getWorld().playSound(this.getLocation(), Sound.ITEM_BUCKET_FILL, 1.0F, 1.0F);
		}else{
			// The fail reason is set whenever nothing was milked, even if containers are present
			// but no animals are in range. The inactive particles show only when no bucket or bowl
			// was found.
			if (!hasBuckets){
				this.spawnInactiveParticles();
			}
			this.setFailReason("Missing empty buckets / bowls");
			return;
		}
		
	}

	
}
