/*
 * Dispenser device that, while powered and with a player within distantDistance, fills a widening
 * cone in front of it with LIGHT blocks and removes them when power is lost. action builds the
 * pattern once as strings in lightLocations, which are saved with the device. It turns them into
 * Location objects in the transient bakedLoctions and places the lights once per power-on. The
 * lightsSpawned flag keeps placement and removal from repeating each tick, and cleanup resets it
 * along with the lights.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class FloodLight extends Device{
	
	private static final long serialVersionUID = 1114975555558037017L;

	public FloodLight(Location loc){
		super(loc);
		setMaterial("DISPENSER");
		deviceName = "Flood Light";
		setActionTimer(1);
		setGridRange(5);
		setUseUI(false);
		setRefreshInv(false);
		setIdlePower(3);
	}
	
	public ArrayList<String> stackDescription() {
    	ArrayList<String> lore = new ArrayList<String>();
    	lore.add("- Covers a massive area with light.");
    	lore.add("- Light is only created in air spaces.");
		lore.add("- Only works when powered.");
    	return lore;
	}

	/**
	 * Transient, so it is not saved. cleanup removes it when set.
	 */
	private transient Item item = null;
	public void updateUI() {
	}
	
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.REDSTONE_LAMP, 1.0);
	}

	@Override
	public void cleanup() {
		if(item != null){
			item.remove();
		}
		// Only blocks still of type LIGHT are cleared, so anything placed over a light since it
		// spawned is kept. The stored strings are read, as the baked list is empty after a load
		// until a powered tick; the next powered tick places the lights again.
		if(lightLocations.size() > 0){
			for(String str : lightLocations){
				Location loc = TUMaths.getStringLocation(str);
				if(loc.getBlock().getType().equals(Material.LIGHT)){
					loc.getBlock().setType(Material.AIR);
				}
			}
		}
		lightsSpawned = false;
	}
	
	/**
	 * Only ever added to, so the pattern is fixed by the facing the block had on the first powered
	 * tick with a player near.
	 */
	private ArrayList<String> lightLocations = new ArrayList<String>();
	/**
	 * Transient, so it comes back null after deserialization; action re-creates it before any use.
	 */
	private transient ArrayList<Location> bakedLoctions = new ArrayList<Location>();
	private boolean lightsSpawned = false;

	@Override
	public void action() {
		// Guards against the null left by deserialization of the transient list.
		if(bakedLoctions == null){
			bakedLoctions = new ArrayList<Location>();
		}
		// With no player near, the whole tick is skipped: lights are neither placed nor removed
		// until someone comes back in range.
		if(!TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance)){
			return;
		}
		if(isPowered()){
			if(lightLocations.size() == 0){
				// Assumes the block is still a Directional block such as the dispenser set in the
				// constructor; otherwise the cast throws.
				Directional dis = (Directional) this.getLocation().getBlock().getBlockData();
				Block center = this.getLocation().getBlock();
				
				//TODO:Prevent lights from phasing through walls.
				for(int i = 0; i < 5; i++){
					// Starts the pattern 5 blocks ahead of the device.
					center = center.getRelative(dis.getFacing());
				}
				BlockFace facing = dis.getFacing();
				BlockFace leftFace = TUMaths.rotateBlockFace(facing, 90);
				BlockFace rightFace = TUMaths.rotateBlockFace(facing, 270);
				int cone = 2;
				Location lastLeft = null;
				Location lastRight = null;
				
				int spacing = 3;
				// i runs 0, 3, … 36, giving 13 steps that each move the centre 3 blocks further,
				// from 8 to 44 blocks ahead. Steps 0–12 widen the side offset from 2 to 6. Steps
				// 15–30 run the side lights straight ahead at offset 6. Steps 33 and 36 add only a
				// centre light, for 35 positions in all.
				for(int i = 0; i < 38; i += spacing){
					center = center.getRelative(dis.getFacing(), spacing);
					if(i <= 32){
						if(i <= 12){
							Location left = center.getRelative(leftFace, cone).getLocation();
							Location right = center.getRelative(rightFace, cone).getLocation();
							lightLocations.add(TUMaths.locationString(left));
							lightLocations.add(TUMaths.locationString(right));
							lastLeft = left;
							lastRight = right;
							cone++;
						}
						else{
							// lastLeft and lastRight are always set here, because the i <= 12
							// branch runs first at i = 0.
							Location left = lastLeft.getBlock().getRelative(facing, spacing).getLocation();
							Location right = lastRight.getBlock().getRelative(facing, spacing).getLocation();
							lastLeft = left;
							lastRight = right;
							lightLocations.add(TUMaths.locationString(left));
							lightLocations.add(TUMaths.locationString(right));
						}
					}
					lightLocations.add(TUMaths.locationString(center));
				}
			}
			// Refills only when empty, which after a load happens on the first powered tick.
			if(bakedLoctions.size() == 0){
				for(String str : lightLocations){
					bakedLoctions.add(TUMaths.getStringLocation(str));
				}
			}
			if(!lightsSpawned){
				lightsSpawned = true;
				for(Location loc : bakedLoctions){
					// Only air, tall grass, short grass and snow are replaced, so solid blocks and
					// other materials in the pattern are left untouched.
					if(canSpawnLight(loc.getBlock().getType())){
						loc.getBlock().setType(Material.LIGHT);
					}
				}
			}
		}
		else{
			if(lightsSpawned){
				lightsSpawned = false;
				// Reads the strings rather than the baked list. Only blocks still of type LIGHT
				// are cleared.
				for(String str : lightLocations){
					Location loc = TUMaths.getStringLocation(str);
					if(loc.getBlock().getType().equals(Material.LIGHT)){
						loc.getBlock().setType(Material.AIR);
					}
				}
			}
		}
	}
	
	private boolean canSpawnLight(Material mat){
		if(mat.equals(Material.AIR) || mat.equals(Material.TALL_GRASS) || mat.equals(Material.SHORT_GRASS) || mat.equals(Material.SNOW)){
			return true;
		}
		return false;
	}

	public static void addRecipe() {
    	ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
    	ings.add(new ItemStack(Material.DROPPER));
    	ings.add(new ItemStack(Material.REDSTONE_LAMP));
    	// The null-location instance only supplies the item stack for the recipe result.
    	RecipeUtils.addDefaultRecipe(new FloodLight(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, false);
	}

}
