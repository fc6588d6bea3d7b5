package com.MT.VersionControl;

import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.potion.PotionEffectType;

/**
 * Base for the per-version adapters. determineVersion stores exactly one instance in
 * MineMain.version, and callers reach version-specific names only through it. Constant names are
 * looked up by string with valueOf, so a name the running server lacks throws
 * IllegalArgumentException when the getter is called, not at load.
 */
public abstract class MTVersion {
	public abstract boolean isRecent();
	/***
	 * Gets the slab that should be used in structures for commands, inside of structures
	 * @return The slab material
	 */
	public abstract Material getReplacementSlab();
	/***
	 * Gets the particle that should be used by machines that are not currently on.
	 * @return The particle that machines should use when off.
	 */
	public abstract Particle getInactiveParticle();
	/***
	 * Gets the dust particle for whatever version the server uses. Also for red-stone.
	 * @return The dust particle.
	 */
	public abstract Particle getDustParticle();
	/***
	 * Gets the smoke particle for whatever version the server uses.
	 * @return The smoke particle.
	 */
	public abstract Particle getSmokeParticle();
	/***
	 * Gets the dripping lava particle for whatever version the server uses.
	 * @return The dripping lava particle.
	 */
	public abstract Particle getDrippingLavaParticle();
	/***
	 * Gets the dripping water  particle for whatever version the server uses.
	 * @return The dripping water particle.
	 */
	public abstract Particle getDrippingWaterParticle();
	/***
	 * Gets the attack damage attribute for whatever version the server uses.
	 * @return The attack damage attribute.
	 */
	public abstract Attribute getAttackAttribute();
	/***
	 * Gets the max health attribute for whatever version the server uses.
	 * @return The max health attribute.
	 */
	public abstract Attribute getMaxHealthAttribute();
	/***
	 * Gets the scale attribute for whatever version the server uses.
	 * @return The scale attribute.
	 */
	public abstract Attribute getScaleAttribute();
	/***
	 * Gets the explosion particle for whatever version the server uses.
	 * @return The explosion particle.
	 */
	public abstract Particle getExplosionParticle();
	/***
	 * Gets the entity type for item entities from whatever version the server uses.
	 * @return The item entity type.
	 */
	public abstract EntityType getItemEntityType();
	/***
	 * Gets the entity type for TNT from whatever version the server uses.
	 * @return The TNT entity type.
	 */
	public abstract EntityType getTNTEntityType();
	/***
	 * Gets the entity type for Minecart with chest
	 * @return The entity type.
	 */
	public abstract EntityType getMinecartChestEntityType();
	/***
	 * Gets the potion effect type for slow.
	 * @return The slowness effect.
	 */
	public abstract PotionEffectType getSlownessEffect();
	/***
	 * Gets the item flag used to hide extra tooltip information.
	 * @return The hide item flag.
	 */
	public abstract ItemFlag getHideItemFlag();
	/***
	 * Checks to see if it's safe to modify an entity's size based on what version we are using.
	 * @return If it's safe to modify size of an entity.
	 */
	public abstract boolean canModifyEntitySize();
	/***
	 * Modify's speed for a player based on the version of the server.
	 */
	public abstract void handleSpeedModify();
	/***
	 * Gets a int representing the version in the code. 0 = 1.18 and below, 1 = 1.19-1.20.4, 2 = 1.20.6, 3 = 1.21
	 * @return 0, 1, 2, or 3
	 */
	public abstract int getInternalID();

	/***
	 * Checks to see what version the server is running and updates the internal plugin variable used to control
	 * version specific features.
	 */
	public static void determineVersion(){
		String ver = Bukkit.getServer().getVersion();

		// Plain substring tests, checked in this order. "1.21" is tested first so a 1.21.x build
		// is never taken by the older branches. Any string without 1.19, 1.20 or 1.21 falls to the
		// oldest adapter, including versions newer than 1.21.
		if (ver.contains("1.21")){
			MineMain.version = new MTVersion121();
		}
		else if (ver.contains("1.20") || ver.contains("1.19")){
			// Only 1.20.6 gets its own adapter. Every other 1.19 or 1.20 release, such as 1.20.4,
			// uses MTVersion1204.
			if (ver.contains("1.20.6")){
				MineMain.version = new MTVersion1206();
			}
			else {
				MineMain.version = new MTVersion1204();
			}
		}
		else {
			MineMain.version = new MTVersionPRE118();
		}
	}

	/***
	 * Sets speed for a player running on a server before 1.21.
	 */
	public static void pre121Speed(){
		// Looked up by name because the constant's name differs between server versions.
		Attribute movementAttribute = Attribute.valueOf("GENERIC_MOVEMENT_SPEED");


		// Runs for every online player each time it is called. All MT speed modifiers are removed
		// first and then added again, so repeated calls do not stack bonuses.
		for (Player player : Bukkit.getOnlinePlayers()){
			// Removes while iterating over getModifiers(). This relies on that call returning a
			// collection that removeModifier does not change underneath the loop.
			for (AttributeModifier existing : player.getAttribute(movementAttribute).getModifiers()){
				if (existing.getName().equals("MTSPEED")){
					player.getAttribute(movementAttribute).removeModifier(existing);
				}
				if (existing.getName().equals("MTSPEED-EXO")){
					player.getAttribute(movementAttribute).removeModifier(existing);
				}
			}
			// The exoskeleton only gets a bonus when the nearest listed device within 20 has a
			// grid that can pay 10 power. That power is taken on every call while it stays
			// powered.
			if (player.getEquipment().getChestplate() != null && MineItems.isIndustrialItem(player.getEquipment().getChestplate(), "Exoskeleton")){
				boolean isPowered = false;
				ArrayList<Device> devices = Device.getNearbyDevices(player.getLocation(), 20);
				if (devices.size() > 0 && devices.get(0).getGrid() != null) {
					Device device = devices.get(0);
					if (device.getGrid().hasPower(10)){
						device.getGrid().consumePower(device, 10);
						isPowered = true;
					}
				}
				if (isPowered){
					// A random UUID is used, so the modifier is found again only through its name,
					// "MTSPEED", in the removal loop above.
					AttributeModifier modifier = new AttributeModifier(UUID.randomUUID(), "MTSPEED", 0.03, AttributeModifier.Operation.ADD_NUMBER );
					player.getAttribute(movementAttribute).addModifier(modifier);
				}

			}
			// On smooth stone the bonus is tagged "MTSPEED-EXO", not "MTSPEED". Both tags are
			// cleared above, so the result is the same.
			if (player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().equals(Material.SMOOTH_STONE)){
				AttributeModifier modifier = new AttributeModifier(UUID.randomUUID(), "MTSPEED-EXO", 0.01, AttributeModifier.Operation.ADD_NUMBER );
				player.getAttribute(movementAttribute).addModifier(modifier);
			}
			else {
				String type = player.getLocation().getBlock().getRelative(BlockFace.DOWN).getType().toString();
				// If the block just below is air, the block two below is checked instead. This
				// keeps the bonus while the player is in a small hop or standing on a slab edge.
				if (type.equals(Material.AIR.toString()))
					 type = player.getLocation().getBlock().getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getType().toString();
				// Matches any concrete block but not concrete powder, giving +0.02.
				if (type.contains("_CONCRETE") && !type.contains("POWDER")){
					AttributeModifier modifier = new AttributeModifier(UUID.randomUUID(), "MTSPEED", 0.02, AttributeModifier.Operation.ADD_NUMBER );
					player.getAttribute(movementAttribute).addModifier(modifier);
				}
			}
		}
	}
}
