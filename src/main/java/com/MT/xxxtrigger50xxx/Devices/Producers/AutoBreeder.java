/*
 * Feeds adult animals within a cube of radius 5 so they enter love mode, taking one wheat (seeds
 * for chickens) and the action power for each animal fed. Each fed animal gets "Fed Tag" metadata,
 * which a scheduled task clears after 6000 ticks, so an animal is fed at most once in that span.
 * The device runs only while a player is within distantDistance. Feeding stops when the grid
 * cannot pay or both feeds run out. Afterwards, the fail reason tells "no animals" apart from "on
 * cooldown".
 */
package com.MT.xxxtrigger50xxx.Devices.Producers;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Ageable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class AutoBreeder extends Device{
	
	private static final long serialVersionUID = 7571974070728037017L;

	/**
	 * Transient, so it is not serialized; cleanup removes it from the world when set.
	 */
	private transient Item item = null;
	
	public AutoBreeder(Location loc) {
		super(loc);
		setMaterial("CHERRY_SLAB");
		deviceName = "Auto Breeder";
		setActionTimer(5);
		setGridRange(5);
		setUseUI(true);
		setRefreshInv(false);
		setIdlePower(1);
		setActionPower(5);
		useAutoSlots();
		setPollutionGen(5);
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Will feed nearby animals food for them to breed.");
		lore.add("- This requires a wheat or seeds in the input slots to operate.");
		lore.add("- This only works while animals are loaded nearby.");
		lore.add("- Range is limited to a 10x10x10 area.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.WHEAT, 0.5);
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
			// Returns before any power check or entity scan when neither feed is in the inventory.
			if(getWheat() == null && getSeeds() == null){
				setFailReason("Need seeds or wheat for feed");
				return;
			}
			
			boolean playSound = false;
			boolean playerNear = TUMaths.isPlayerNearby(getLocation(), MineMain.distantDistance);
			boolean playerVeryNear = TUMaths.isPlayerNearby(getLocation(), MineMain.nearDistance);
			// Without a player in range it returns without setting a fail reason.
			if(!playerNear) {
				return;
			}
			
			boolean hasAnimals = false;
			boolean fedAnything = false;

			for (Entity entity : MineUtil.getEntitiesInCubeRange(getLocation(), 5)) {
				// Power is rechecked for every entity because each feeding consumes it; the loop
				// ends once the grid cannot pay.
				if(!getGrid().hasPower(getActionPower())) {
					break;
				}

				// Any Ageable, baby or not, and even one that is not an Animals, sets hasAnimals.
				// So a lone baby cow leads to "Animals feeding on cooldown" rather than "No
				// breedable animals".
				if (!(entity instanceof Ageable)) {
					continue;
				}
				hasAnimals = true;
				Ageable ageable = (Ageable) entity;
				if (ageable.isAdult()) {
					if(!(entity instanceof Animals)) {
						continue;
					}
					Animals animal = (Animals) entity;
					if (!entity.hasMetadata("Fed Tag")) {
						
						Material feedMat = getWheat();
						if(animal.getType().equals(EntityType.CHICKEN)) {
							feedMat = getSeeds();
						}
						
						// A missing feed only sets the reason; the loop goes on, and other animals
						// may still use the other feed.
						if(feedMat == null) {
							if(animal.getType().equals(EntityType.CHICKEN)) {
								setFailReason("Missing seeds");
							}else {
								setFailReason("Missing wheat");
							}
						}
						
						if(feedMat != null) {
							entity.setMetadata("Fed Tag", new FixedMetadataValue(MineMain.getPlugin(), "Fed Tag"));
							// 6000 ticks is five minutes at 20 ticks per second; the captured
							// entity is checked for death before its tag is removed.
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
								@Override
								public void run() {
									if (entity != null && !entity.isDead()) {
										entity.removeMetadata("Fed Tag", MineMain.getPlugin());
									}
								}
							}, 6000L);
							if(playerVeryNear) {
								MineUtil.spawnParticleLine(TUMaths.centerLocation
										(getLocation(), 0.8), animal.getEyeLocation()
										, MineMain.version.getDrippingLavaParticle(), 1, 0.5);
								playSound = true;
							}
							getGrid().consumePower(this, getActionPower());
							setConsumingPower(true);
							ItemStack feedStack = new ItemStack(feedMat);
							// The new stack has amount 1, so each feeding logs -1 and removes
							// exactly one item.
							logItem(feedStack, -feedStack.getAmount());
							TUMaths.removeStackAmount(getInventory(), feedStack, 1);
							// 600 ticks of love mode lets the fed animal breed with another in
							// love mode.
							animal.setLoveModeTicks(600);
							fedAnything = true;
						}

						// Ends the scan once both feeds are used up, so no further animals are
						// checked.
						if(getWheat() == null && getSeeds() == null) {
							break;
						}
					}
				}
			}
			
			if(playSound && playerVeryNear) {
				getLocation().getWorld().playSound(getLocation(),Sound.ENTITY_ITEM_PICKUP, 1.0F, 1.0F);
			}
			
			if(!hasAnimals) {
				setFailReason("No breedable animals");
				spawnInactiveParticles();
				return;
			}
			
			if(!fedAnything) {
				setFailReason("Animals feeding on cooldown");
				spawnInactiveParticles();
			}
		}
	}
	
	/**
	 * Returns WHEAT when the inventory holds at least one, otherwise null; getSeeds does the same
	 * for WHEAT_SEEDS.
	 */
	private Material getWheat() {
		ArrayList<Material> seedList = new ArrayList<Material>();
		seedList.add(Material.WHEAT);
		for(Material seedType : seedList) {
			ItemStack chStack = new ItemStack(seedType);
			if(TUMaths.hasStackAmount(getInventory(), chStack, 1)) {
				return seedType;
			}
		}
		return null;
	}

	private Material getSeeds() {
		ArrayList<Material> seedList = new ArrayList<Material>();
		seedList.add(Material.WHEAT_SEEDS);
		for(Material seedType : seedList) {
			ItemStack chStack = new ItemStack(seedType);
			if(TUMaths.hasStackAmount(getInventory(), chStack, 1)) {
				return seedType;
			}
		}
		return null;
	}
}
