/*
 * Runs a powered defense device that fires homing shots at incoming asteroids, using one Railgun
 * Round from its input slots per shot. Each action tick, action() checks the grid, a nearby
 * player, power and ammo. It then picks one asteroid inside its firing arc from the incoming set
 * of the nearest Ship Core. It records that asteroid in lockedOnRoid so it is not fired on twice,
 * and hands it to spawnHomingMissile. That per-tick task flies the shot, damages the asteroid on
 * arrival and frees the lock on a hit, a removal or a loss of range.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class RailGun extends Device {

	private static final long serialVersionUID = -5711957959587600700L;

	private static String classSpacedNamed = "Rail Gun";

	/**
	 * addDevice also builds this with a null location, only to get its item stack; display and
	 * rotation are locked horizontal.
	 */
	public RailGun(Location loc) {
		super(loc);
		setMaterial("DEEPSLATE_BRICK_SLAB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(2);

		setUseUI(true);
		useAutoSlots();
		useAutoUI();

		updateDeviceHeadItem();
		displayLockedHorizontal = true;
		lockRotation = true;
	}

	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Can destroy incoming asteroids in one hit.");
		lore.add("- Limited firing arc of 10 blocks in front of it.");
		lore.add("- Targets must be atleast 10 blocks in front of it.");
		return lore;
	}
	
	
	@Override
	public void updateUI() {
		useAutoUI();
		ItemStack stack = createInfoIcon();
		
		// Slot 13 holds the info icon, and onUIClick watches the same slot, so the two indices
		// must change together.
		getInventory().setItem(13, stack);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		// Clicking the info icon only plays a sound and redraws it; the rail gun has no toggle.
		if (event.getSlot() == 13) {
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
			updateUI();
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.LIGHT_GRAY_CANDLE, 0.5);
	}

	@Override
	public void action() {

		if (getGrid() == null) {
			return;
		}

		// Both lock sets are transient, so Java deserialization leaves them null despite their
		// initializers; they are rebuilt here before any use.
		if (lockedOn == null) {
			lockedOn = new HashSet<UUID>();
		}
		if (lockedOnRoid == null) {
			lockedOnRoid = new HashSet<ResourceAsteroid>();
		}
		

		// With no player within the view distance, nothing is done and no ammo is spent.
		if (!MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), MineMain.chunkViewDistance)) {
			return;
		}

		if (getGrid().hasPower(getActionPower()) == false) {
			setFailReason("Need " + getActionPower() + " power");
			return;
		}

		// Get the ammunition
		ItemStack missile = null;
		// The first input stack that is a Railgun Round is kept, and its amount is reduced in
		// place after a target is found.
		for (ItemStack stack : getInputItems()) {
			if (MineItems.isIndustrialItem(stack, "Railgun Round")) {
				missile = stack;
				break;
			}
		}

		if (missile == null) {
			setFailReason("Need " + "Railgun Round");
			return;
		}

		// Get the targets:
		ResourceAsteroid targetAsteroid = null;
		// Asteroid targeting only runs in the space world; elsewhere targetAsteroid stays null and
		// the device just reports that it is waiting.
		if (getLocationREADONLY().getWorld().getName().equals("MT_world_space")) {
			
			if(getCore() != null) {
				if (getCore().incomingRoids == null) {
					getCore().incomingRoids = new HashSet<ResourceAsteroid>();
				}
				// Candidates must be unlocked, not removed, not CHUNK-sized and within 128 blocks
				// of 2D Manhattan distance. The loop keeps overwriting targetAsteroid, so the last
				// candidate in set order that passes the arc test wins.
				for (ResourceAsteroid roid : getCore().incomingRoids) {
					if (!lockedOnRoid.contains(roid) && !roid.removed
							&& roid.getAsteroidSize() != ResourceAsteroid.Size.CHUNK) {
						if (TUMaths.get2DManhattanDistance(roid.getLocation(), getLocation()) > 128) {
							continue;
						}
						// Arc test: the asteroid must be more than 10 blocks toward negative Z and
						// at most 15 blocks off in X. Example: with the gun at z=120, x=0, an
						// asteroid at z=105, x=12 passes (115 < 120, 12 ≤ 15); at z=112 it fails
						// because 122 is not below 120.
						if (roid.getLocation().getZ()+10 < getLocation().getZ()
								&& Math.abs(roid.getLocation().getX() - getLocation().getX()) <= 15) {
							targetAsteroid = roid;
						}
						continue;
					}

				}
			}
		}

		if (targetAsteroid == null) {
			setFailReason("Waiting for target");
			return;
		}

		if (targetAsteroid != null) {
			// Locking before launch stops the next action tick from spending another round on the
			// same asteroid while this shot is in flight.
			lockedOnRoid.add(targetAsteroid);
		}
		
		missile.setAmount(missile.getAmount() - 1);

		getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.BLOCK_VAULT_EJECT_ITEM, 1, 0.5f);
		getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 0.5f, 0.5f);

		// Speed is the number of blocks moved per tick, and distance is the hit radius; every
		// asteroid shot ends up with 5 and 5.
		double speed = 2;
		double distance = 2;
		

		if (targetAsteroid != null) {
			speed = 5;
			distance = 5;
		}

		if (targetAsteroid != null) {
			spawnHomingMissile(targetAsteroid, speed, distance);
		}

	}
	
	/**
	 * Returns the first Ship Core within 100 blocks, or null if there is none; the search is
	 * repeated on each call.
	 */
	private ShipCore getCore() {
		ShipCore core = null;
		ArrayList<Device> cores = getNearbyDevicesByType(getLocation(), 100, "Ship Core");
		if (cores.size() > 0) {
			core = (ShipCore) getNearbyDevicesByType(getLocation(), 100, "Ship Core").get(0);
		}
		return core;
	}

	private transient HashSet<UUID> lockedOn = new HashSet<UUID>();
	/**
	 * Asteroids with a shot in flight; the missile task removes each one on a hit, a removal or a
	 * loss of range.
	 */
	private transient HashSet<ResourceAsteroid> lockedOnRoid = new HashSet<ResourceAsteroid>();

	/**
	 * Registers the class under its display name, lists it in the defense menu and adds an
	 * ADVANCED recipe of one circuit, two copper cables and five iron plates.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, RailGun.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, new RailGun(null).getDeviceStack(),
				false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 5));

		RecipeUtils.addDefaultRecipe(new RailGun(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	@Override
	public int getGridScore() {
		return 1;
	}


	/**
	 * Starts a task that runs every tick, starting at once. Each run steps a point from the gun
	 * toward the asteroid's current position, so the shot follows a moving target. The step is 3D
	 * Euclidean, but the checks use 2D Manhattan distance, so a 5-block diagonal step in X and Z
	 * can cut the measured gap by about 7.
	 */
	public void spawnHomingMissile(ResourceAsteroid roidTarget, double speed, double stopDistance) {
		new BukkitRunnable() {
			Location current = getLocation();
			World world = roidTarget.getLocation().getWorld();

			@Override
			public void run() {
				// Once the asteroid is removed, the task ends and frees the lock, so a later shot
				// may target the asteroid again.
				if (roidTarget.removed) {
					cancel();
					lockedOnRoid.remove(roidTarget);
					return;
				}

				Location targetLoc = roidTarget.getLocation();
				Vector toTarget = targetLoc.toVector().subtract(current.toVector());
				
				double distance = TUMaths.get2DManhattanDistance(current, targetLoc);
				
				// The shot gives up once the gap exceeds MineMain.chunkViewDistance, and the lock
				// is freed as well.
				if (distance > MineMain.chunkViewDistance) {
					lockedOnRoid.remove(roidTarget);
					cancel();
					return;
				}
				
				if (distance < stopDistance) {
					// Explode
					spawnParticleBurst(targetLoc, Particle.CAMPFIRE_COSY_SMOKE, 20, 2.0);
					spawnParticleBurst(targetLoc, Particle.FLAME, 20, 2.0);
					spawnParticleBurst(targetLoc, Particle.SMOKE, 20, 3.0);

					targetLoc.getWorld().playSound(targetLoc, Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST_FAR, 10f, 0.5f);
					
					// Deals 100 damage, then frees the lock so the asteroid can be fired on again
					// if it survives.
					roidTarget.damage(100);

					lockedOnRoid.remove(roidTarget);
					cancel();
					return;
				}

				// Move toward the target
				Vector motion = toTarget.normalize().multiply(speed);
				current.add(motion);

				// Smoke trail
				world.spawnParticle(Particle.SMOKE, current, 1, 0, 0, 0, 0, null, true);

			}
		}.runTaskTimer(MineMain.getPlugin(), 0, 1); // Update every tick
	}

	/**
	 * Scatters count particle clusters evenly through a ball of the given radius. phi = acos(2u-1)
	 * spreads directions evenly instead of bunching them at the poles, and the cube root evens out
	 * the density by volume: u=0.125 gives r = 0.5·radius, so one eighth of the points fall in the
	 * inner half-radius ball, which holds one eighth of the volume.
	 */
	public static void spawnParticleBurst(Location center, Particle particle, int count, double radius) {
		World world = center.getWorld();
		if (world == null)
			return;

		Random random = new Random();
		for (int i = 0; i < count; i++) {
			// Random spherical coordinates
			double theta = 2 * Math.PI * random.nextDouble(); // azimuth
			double phi = Math.acos(2 * random.nextDouble() - 1); // inclination
			double r = radius * Math.cbrt(random.nextDouble()); // random radius within sphere

			// Calculate offset
			double x = r * Math.sin(phi) * Math.cos(theta);
			double y = r * Math.sin(phi) * Math.sin(theta);
			double z = r * Math.cos(phi);

			Location particleLoc = center.clone().add(x, y, z);
			// Each point spawns 3 particles scattered up to 1 block per axis; the final true
			// forces display to distant players.
			world.spawnParticle(particle, particleLoc, 3, 1, 1, 1, 0, null, true);
		}
	}

}
