/*
 * Turret that shoots arrows, but only while a bow sits among its input items. allowedToShoot scans
 * the inputs for a bow and records "Missing bow" as the fail reason when none is found.
 * shootTarget fires one arrow at the target location and logs one arrow as spent. postShoot then
 * wears down one bow in the inputs by 1.0.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.xxxtrigger50xxx.Devices.Turret;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class BowTurret extends Turret{
	
	private static final long serialVersionUID = 6859323692496618403L;

	/**
	 * Default location constructor.
	 * 
	 * Location can be null for default register reasons.
	 * @param loc Location
	 */
	public BowTurret(Location loc){
		super(loc);
		// Action power of 3 is charged per shot by the Turret base class, not here.
		deviceName = "Bow Turret";
		setActionPower(3);
	}
	
	@Override
	public ItemStack getAmmo() {
		return new ItemStack(Material.ARROW);
	}

	@Override
	public ItemStack getCartidge() {
		return null;
	}

	@Override
	public void shootTarget(Location shootSpot, Entity target, Location targetLoc, ArrayList<Location> line) {
		// Speed 3.0 is passed straight to the base shootArrow; only the target location is used to
		// aim, not the entity.
		shootArrow(shootSpot, targetLoc, 3.0);
		// A change of -1 on the ammo item records one arrow spent for this shot.
		logItem(getAmmo(), -1);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
    	lore.add("- Requires a bow & arrow to shoot.");
    	lore.add("- This will shoot up to " + range + " blocks away.");
    	lore.add("- Arrows & a Bow can be inputted into the input slots.");
    	return lore;
	}

	@Override
	public boolean allowedToShoot() {
		for(ItemStack stack : this.getInputItemsAsClones()){
			// Any bow counts, whatever its durability; the first match ends the scan.
			if(stack.getType().equals(Material.BOW)){
				return true;
			}
		}
		setFailReason("Missing bow");
		return false;
	}

	@Override
	public void postShoot() {
		for(ItemStack stack : getInputItems()){
			if(stack.getType().equals(Material.BOW)){
				MineUtil.damageItemStack(stack, getLocation(), getInventory(), 1.0);
				// The break means only one bow takes damage per shot, even when several bows are
				// loaded.
				break;
			}
		}
	}

}
