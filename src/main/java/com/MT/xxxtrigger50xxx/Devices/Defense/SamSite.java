/*
 * Runs a powered air-defense device that fires SAM Missiles at fireballs, at phantoms (switchable
 * from its UI) and, in the space world, at incoming asteroids. Each action tick checks the grid, a
 * nearby player, power and ammo. It then picks at most one entity from a box above the device and
 * at most one asteroid from the nearest Ship Core. It locks each target, spends one missile and
 * launches a homing task per target. Each task steers toward its target every tick and damages or
 * removes what it reaches. The asteroid task frees its lock on arrival; the entity task frees its
 * lock when the target becomes invalid or drifts out of range.
 */
package com.MT.xxxtrigger50xxx.Devices.Defense;

import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.LocaleUtil;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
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
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class SamSite extends Device {

	private static final long serialVersionUID = -3922409112253171315L;

	private static String classSpacedNamed = "SAM Site";

	/**
	 * Unlike the rail gun, this device does not lock rotation; addDevice builds it with a null
	 * location only to get its item stack.
	 */
	public SamSite(Location loc) {
		super(loc);
		setMaterial("POLISHED_TUFF_SLAB");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(1);
		setActionPower(2);

		setUseUI(true);
		useAutoSlots();
		useAutoUI();

		displayLockedHorizontal = true;

		updateDeviceHeadItem();
	}

	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<String>();
		lore.add("- Can shoot down incoming meteors, small asteroids or phantoms.");
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();
		ItemStack stack = createInfoIcon();

		// Appends the click hint and the current targetPhantoms value to the info icon in slot 13,
		// the same slot that onUIClick watches.
		TUItems.addLore(stack, TUItems.basicLore(
				MineUtil.colon(" " + LocaleUtil.uiText("General_Click"), "Toggle Phantom Targetting"), MineUtil.colon(" Target Phantoms", ""+targetPhantoms)
				));

		getInventory().setItem(13, stack);
	}

	@Override
	public void onUIClick(InventoryClickEvent event) {
		if (event.getSlot() == 13) {
			((Player) event.getWhoClicked()).playSound(event.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
			// Flips phantom targeting and redraws the icon so the new value shows at once.
			targetPhantoms = !targetPhantoms;
			updateUI();
		}
	}
	
	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.BLACK_CANDLE, 0.5);
	}
	
	/**
	 * skyLocation is transient, so it is recomputed after loading, while targetPhantoms is not, so
	 * the toggle persists with the device.
	 */
	private transient Location skyLocation;
	private boolean targetPhantoms = true;
	
	@Override
	public void action() {

		if (getGrid() == null) {
			return;
		}

		// The transient lock sets come back null after deserialization despite their initializers,
		// so they are rebuilt here.
		if (lockedOn == null) {
			lockedOn = new HashSet<UUID>();
		}
		if (lockedOnRoid == null) {
			lockedOnRoid = new HashSet<ResourceAsteroid>();
		}
		

		// With no player within the view distance, nothing is done and no missile is spent.
		if (!MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), MineMain.chunkViewDistance)) {
			return;
		}

		if (getGrid().hasPower(getActionPower()) == false) {
			setFailReason("Need " + getActionPower() + " power");
			return;
		}

		// Get the ammunition
		ItemStack missile = null;
		// The first SAM Missile stack found is decremented in place later, once a target exists.
		for (ItemStack stack : getInputItems()) {
			if (MineItems.isIndustrialItem(stack, "SAM Missile")) {
				missile = stack;
				break;
			}
		}

		if (missile == null) {
			setFailReason("Need " + "SAM Missile");
			return;
		}

		Entity target = null;
		ResourceAsteroid targetAsteroid = null;
		// The centre of the entity search sits 48 blocks above the device; it is computed on the
		// first action and reused afterwards.
		if (skyLocation == null) {
			skyLocation = getLocation();
			skyLocation.add(0, 48, 0);
		}

		// The box sizes are half-extents, so the search spans 96 blocks each way from that centre,
		// from 48 below the device to 144 above it.
		for (Entity entity : getLocationREADONLY().getWorld().getNearbyEntities(skyLocation, 96, 96, 96)) {
			// && binds tighter than ||, so fireballs qualify whether or not phantom targeting is
			// on; only phantoms depend on the toggle.
			if (targetPhantoms && entity.getType().equals(EntityType.PHANTOM) || entity.getType().equals(EntityType.FIREBALL)) {
				// The first unlocked match ends the scan, so at most one entity is engaged per
				// action.
				if (lockedOn.contains(entity.getUniqueId()) == false) {
					target = entity;
					break;
				}
			}
		}

		if (getLocationREADONLY().getWorld().getName().equals("MT_world_space")) {
			
			if(getCore() != null) {
				if (getCore().incomingRoids == null) {
					getCore().incomingRoids = new HashSet<ResourceAsteroid>();
				}
				// Any unlocked, unremoved, non-CHUNK asteroid within 128 blocks of 2D Manhattan
				// distance qualifies, with no firing arc; the last one in set order wins.
				for (ResourceAsteroid roid : getCore().incomingRoids) {
					if (!lockedOnRoid.contains(roid) && !roid.removed
							&& roid.getAsteroidSize() != ResourceAsteroid.Size.CHUNK) {
						if (TUMaths.get2DManhattanDistance(roid.getLocation(), getLocation()) > 128) {
							continue;
						}
						targetAsteroid = roid;
					}

				}
			}
		}

		if (target == null && targetAsteroid == null) {
			setFailReason("Waiting for target");
			return;
		}

		// An entity and an asteroid may both be engaged in one action, and each is locked so later
		// ticks skip it.
		if (target != null) {
			lockedOn.add(target.getUniqueId());
		}
		if (targetAsteroid != null) {
			lockedOnRoid.add(targetAsteroid);
		}

		// Only one missile is removed, even when two tasks are launched below.
		missile.setAmount(missile.getAmount() - 1);

		getLocationREADONLY().getWorld().playSound(getLocationREADONLY(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 0.5f);

		// Phantoms fly at 0.75 blocks per tick and hit within 1.5; fireballs use 2 and 2. A chosen
		// asteroid overrides both with 3 and 3, and that override also applies to an entity shot
		// launched in the same action.
		double speed = 2;
		double distance = 2;
		if (target != null) {
			if (target.getType().equals(EntityType.PHANTOM)) {
				speed = 0.75;
				distance = 1.5;
			} else {
				speed = 2;
				distance = 2;
			}
		}

		if (targetAsteroid != null) {
			speed = 3;
			distance = 3;
		}

		if (target != null) {
			spawnHomingMissile(target, speed, distance);
		}

		if (targetAsteroid != null) {
			spawnHomingMissile(targetAsteroid, speed, distance);
		}

	}
	
	/**
	 * Returns the first Ship Core within 100 blocks, or null if there is none; every call repeats
	 * the search.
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
	private transient HashSet<ResourceAsteroid> lockedOnRoid = new HashSet<ResourceAsteroid>();

	/**
	 * Registers the device and adds a BASIC recipe with the same circuit, iron plates and copper
	 * cables as the rail gun.
	 */
	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, SamSite.class);
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.DEFENSE, new SamSite(null).getDeviceStack(),
				false);

		ArrayList<ItemStack> ings = new ArrayList<ItemStack>();
		ings.add(MineItems.getIndustrialItem("Electronic Circuit"));
		ings.add(MineItems.getIndustrialItem("Iron Plate", 5));
		ings.add(MineItems.getIndustrialItem("Copper Cable", 2));


		RecipeUtils.addDefaultRecipe(new SamSite(null).getDeviceStack(), ings, MTRecipe.RecipeType.BASIC, true);
	}

	@Override
	public int getGridScore() {
		return 1;
	}

	/**
	 * A per-tick homing task for an entity. isValid() turns false once the entity dies or is
	 * removed, which ends the task and frees its id.
	 */
	public void spawnHomingMissile(Entity target, double speed, double stopDistance) {
		new BukkitRunnable() {
			Location current = getLocation();
			World world = target.getWorld();

			@Override
			public void run() {
				if (!target.isValid()) {
					cancel();
					lockedOn.remove(target.getUniqueId());
					return;
				}

				Location targetLoc = target.getLocation();
				Vector toTarget = targetLoc.toVector().subtract(current.toVector());

				// 2D Manhattan distance ignores height, so a phantom directly above the shot
				// counts as reached.
				double distance = TUMaths.get2DManhattanDistance(current, targetLoc);
				if (distance > MineMain.chunkViewDistance) {
					lockedOn.remove(target.getUniqueId());
					cancel();
					return;
				}

				if (distance < stopDistance) {
					// Explode
					spawnParticleBurst(targetLoc, Particle.FLAME, 20, 2.0);
					spawnParticleBurst(targetLoc, Particle.SMOKE, 20, 3.0);

					targetLoc.getWorld().playSound(targetLoc, Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST_FAR, 3f, 0.8f);

					// The blast affects every fireball and phantom within a 5-block half-size box,
					// so one missile can remove several fireballs or damage several phantoms by 30
					// each.
					for (Entity entity : targetLoc.getWorld().getNearbyEntities(targetLoc, 5, 5, 5)) {
						if (entity.getType().equals(EntityType.FIREBALL)) {
							entity.remove();
						}
						if (entity.getType().equals(EntityType.PHANTOM)) {
							LivingEntity lent = (LivingEntity) entity;
							lent.damage(30);
						}
					}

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
	 * Same flight logic as the entity version, but it watches the asteroid's removed flag instead
	 * of entity validity.
	 */
	public void spawnHomingMissile(ResourceAsteroid roidTarget, double speed, double stopDistance) {
		new BukkitRunnable() {
			Location current = getLocation();
			World world = roidTarget.getLocation().getWorld();

			@Override
			public void run() {
				if (roidTarget.removed) {
					cancel();
					lockedOnRoid.remove(roidTarget);
					return;
				}

				Location targetLoc = roidTarget.getLocation();
				Vector toTarget = targetLoc.toVector().subtract(current.toVector());
				
				double distance = TUMaths.get2DManhattanDistance(current, targetLoc);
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

					targetLoc.getWorld().playSound(targetLoc, Sound.ENTITY_FIREWORK_ROCKET_LARGE_BLAST_FAR, 10f, 0.8f);
					
					// Deals 25 damage per missile, a quarter of the rail gun's 100, then frees the
					// lock so a surviving asteroid can be targeted again.
					roidTarget.damage(25);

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
	 * Scatters count particle clusters evenly through a ball: the arccos spreads directions
	 * evenly, and the cube root makes u=0.125 land at half the radius.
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
			// Each point spawns 3 particles scattered up to 1 block per axis, forced visible to
			// distant players.
			world.spawnParticle(particle, particleLoc, 3, 1, 1, 1, 0, null, true);
		}
	}

}
