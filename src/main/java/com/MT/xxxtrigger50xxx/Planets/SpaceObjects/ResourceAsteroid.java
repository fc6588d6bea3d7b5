/*
 * Models an asteroid that carries an item and a count, can be shot apart, and strikes blocks. The
 * inherited timer calls tick, which renders and then calls postTick. postTick runs the parent
 * step, then isColliding, and on a hit it carves out blocks, plays effects and removes the object.
 * damage lowers health, and at zero or below splinter spawns smaller asteroids that share the
 * stored amount and join the same ship core. The size must be set before any of these run, because
 * each one calls equals on getAsteroidSize().
 */
package com.MT.xxxtrigger50xxx.Planets.SpaceObjects;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Defense.SamSite;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public class ResourceAsteroid extends Asteroid {

	/**
	 * Item handed unchanged to every splinter; the count travels separately in storedAmount.
	 */
	private ItemStack storedResource;

	public ResourceAsteroid(Location currentLocation, ShipCore shipcore) {
		super(currentLocation, shipcore);
	}

	public enum Size {
		CHUNK, SMALL, MEDIUM, LARGE
	}

	private int storedAmount = 0;
	private int health = 100;
	private Size asteroidSize;

	public ItemStack getStoredResource() {
		return storedResource;
	}

	public void setStoredResource(ItemStack storedResource) {
		this.storedResource = storedResource;
	}

	public int getStoredAmount() {
		return storedAmount;
	}

	public void setStoredAmount(int storedAmount) {
		this.storedAmount = storedAmount;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public Size getAsteroidSize() {
		return asteroidSize;
	}

	public void setAsteroidSize(Size asteroidSize) {
		this.asteroidSize = asteroidSize;
	}

	/**
	 * Effect radius is 3 for CHUNK and SMALL, 6 for MEDIUM and 9 for LARGE, and each burst spawns
	 * three particles per unit of radius, so LARGE gives 27 over radius 9. Splinters take this
	 * asteroid's location, target and materials before it is removed.
	 */
	public void damage(int amount) {
		health -= amount;
		if (health <= 0) {
			int radius = 3;
			if (getAsteroidSize().equals(Size.LARGE)) {
				radius = 9;
			}
			if (getAsteroidSize().equals(Size.MEDIUM)) {
				radius = 6;
			}
			getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 10f, 1f);
			SamSite.spawnParticleBurst(getLocation(), Particle.EXPLOSION, radius * 3, radius);
			SamSite.spawnParticleBurst(getLocation(), Particle.CAMPFIRE_COSY_SMOKE, radius * 3, radius);
			splinter();
			removeObject();
		}
	}

	/**
	 * LARGE makes two MEDIUM pieces within 9 blocks, MEDIUM makes two SMALL within 6, and SMALL or
	 * CHUNK makes three CHUNK within 3. The amount is split by integer division, so 10 stored
	 * across three pieces gives each 3.
	 */
	private void splinter() {
		int splinters = 3;
		int range = 3;
		if (getAsteroidSize().equals(Size.LARGE)) {
			splinters = 2;
			range = 9;
		}
		if (getAsteroidSize().equals(Size.MEDIUM)) {
			splinters = 2;
			range = 6;
		}
		int amount = getStoredAmount() / splinters;
		for (int i = 0; i < splinters; i++) {
			// getLocation returns a copy, so adding the random offset leaves this asteroid where
			// it is.
			ResourceAsteroid incoming = new ResourceAsteroid(getLocation().add(TUMaths.rollRange(-range, range),
					TUMaths.rollRange(-range, range), TUMaths.rollRange(-range, range)), getShipCore());
			incoming.setMainMat(getMainMat());
			incoming.setPeiceMat(getPeiceMat());
			// Targets spread up to 14 blocks either way along X only, and speed drops to three
			// quarters with a floor of 1, so 5 becomes 3.
			incoming.setTargetLocation(
					getTargetLocation().add(TUMaths.rollRange(-14, 14), 0, 0));
			incoming.setDisplayMoveSpeed(Math.max(1, (int) (getDisplayMoveSpeed() * .75)));
			incoming.setStoredResource(getStoredResource());
			if (getAsteroidSize().equals(Size.SMALL) || getAsteroidSize().equals(Size.CHUNK)) {
				incoming.setAsteroidSize(Size.CHUNK);
				incoming.setScale(1);
				incoming.setCenterPieces(1);
			}
			if (getAsteroidSize().equals(Size.MEDIUM)) {
				incoming.setAsteroidSize(Size.SMALL);
			}
			if (getAsteroidSize().equals(Size.LARGE)) {
				incoming.setAsteroidSize(Size.MEDIUM);
				incoming.setScale(6);
			}
			incoming.setStoredAmount(amount);
			// Rendered at once with the player check bypassed, and its first postTick runs one
			// server tick later, also bypassing checks.
			incoming.render(true);

			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					incoming.postTick(true);
				}
			}, 1);
			getShipCore().incomingRoids.add(incoming);
		}
	}

	@Override
	public void postTick(boolean ignoreChecks) {
		super.postTick(ignoreChecks);
		Location col = isColliding();
		if (col != null) {
			int particleRadius = 3;
			boolean createParticles = false;
			boolean destoryBlocks = false;
			if (getAsteroidSize().equals(Size.CHUNK)) {
				createParticles = true;
			}
			if (!getAsteroidSize().equals(Size.CHUNK)) {
				createParticles = true;
				destoryBlocks = true;
			}
			if (destoryBlocks) {
				int radius = 2;
				int amount = 1;
				if (getAsteroidSize().equals(Size.MEDIUM)) {
					radius = 3;
					amount = 6;
				}
				if (getAsteroidSize().equals(Size.LARGE)) {
					radius = 4;
					amount = 12;

				}
				removeRandomBlocks(col, radius, amount);
			}
			if (createParticles) {
				int radius = 3;
				if (getAsteroidSize().equals(Size.LARGE)) {
					radius = 6;
					particleRadius = 18;
				}
				if (getAsteroidSize().equals(Size.MEDIUM)) {
					radius = 3;
					particleRadius = 12;
				}
				getLocation().getWorld().playSound(getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 20f, .6f);
				SamSite.spawnParticleBurst(getLocation(), Particle.CAMPFIRE_COSY_SMOKE, radius * 10, particleRadius);
			}
			removeObject();
		}
	}

	/**
	 * Returns the first non-air block found, or null when Z is below -64, the world is null or
	 * nothing is hit. CHUNK tests only its own block. The other sizes sample every third block
	 * over X and Y on one Z plane, 12 blocks wide (18 for LARGE). For SMALL at block (100, 64,
	 * 200), X runs 94 to 106, Y runs 58 to 70, and Z stays at 206.
	 */
	public Location isColliding() {
		if (getLocation().getZ() < -64)
			return null;
		if (getAsteroidSize().equals(Size.CHUNK)) {
			if (!getLocation().getBlock().getType().isAir()) {
				return getLocation();
			} else {
				return null;
			}
		}

		Location center = getLocation();
		int width = 12;
		int height = 12;
		int length = 12;

		if (getAsteroidSize().equals(Size.LARGE)) {
			width = 18;
			height = 18;
			length = 18;
		}
		World world = center.getWorld();
		if (world == null)
			return null;

		int startX = center.getBlockX() - width / 2;
		int startY = center.getBlockY() - height / 2;
		int startZ = center.getBlockZ() - length / 2;

		for (int x = 0; x <= width; x += 3) {
			for (int y = 0; y <= height; y += 3) {
				Block block = world.getBlockAt(startX + x, startY + y, startZ + length);
				// Any air counts as empty, as in the CHUNK branch, so void air outside the build
				// height is no collision.
				if (!block.getType().isAir()) {
					return block.getLocation();
				}
			}
		}

		return null;
	}

	/**
	 * Scans the cube around center and keeps the non-air blocks within radius of it, so radius 2
	 * checks 125 positions. If there are fewer solid blocks than requested, all of them are
	 * cleared.
	 */
	public void removeRandomBlocks(Location center, int radius, int amountToRemove) {
		World world = center.getWorld();
		if (world == null)
			return;

		List<Block> blocksInRange = new ArrayList<>();

		int cx = center.getBlockX();
		int cy = center.getBlockY();
		int cz = center.getBlockZ();

		for (int x = cx - radius; x <= cx + radius; x++) {
			for (int y = cy - radius; y <= cy + radius; y++) {
				for (int z = cz - radius; z <= cz + radius; z++) {
					Location loc = new Location(world, x, y, z);
					if (loc.distance(center) <= radius) {
						Block block = world.getBlockAt(loc);
						if (!block.getType().isAir()) {
							blocksInRange.add(block);
						}
					}
				}
			}
		}

		// Shuffle the list so we randomly choose
		Collections.shuffle(blocksInRange, new Random());

		// Remove up to the specified amount
		for (int i = 0; i < Math.min(amountToRemove, blocksInRange.size()); i++) {
			blocksInRange.get(i).setType(Material.AIR);
		}
	}

}
