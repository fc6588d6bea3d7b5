/*
 * Moves a ship along one line of space positions toward a chosen planet, one step per action while
 * the core is powered and in the space world. Each step is 0.5 per thruster within 100 blocks that
 * provides thrust, and it snaps onto the planet when the step would overshoot. When a player is
 * near, it also spawns asteroids: resource ones heading for the ship while inside a field, and
 * decoration beside it. A static set of placed cores lets getCores find a player's ships. Clicking
 * UI slot 15 cycles the target planet.
 */
package com.MT.xxxtrigger50xxx.Devices.Spaceship;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Transport.RocketSilo;
import com.MT.xxxtrigger50xxx.Guide.ItemMenu;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;
import com.MT.xxxtrigger50xxx.Planets.AsteroidField;
import com.MT.xxxtrigger50xxx.Planets.Planet;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.Asteroid;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;
import com.MT.xxxtrigger50xxx.Recipes.MTRecipe;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Heart of a spaceship in the space world. It travels toward a target planet with the thrust of the
 * thrusters around it; inside an asteroid field it rolls asteroids that drift toward the ship.
 */
public class ShipCore extends Device {

	private static final long serialVersionUID = 6385524702209146421L;

	/**
	 * Used as the device name and as the registry key in addDevice.
	 */
	private static String classSpacedNamed = "Ship Core";

	/**
	 * Placed cores; cores join in postCreate and leave in onDeviceRemove.
	 */
	private static HashSet<ShipCore> cores = new HashSet<>();

	/**
	 * Distance travelled from the start planet; planets sit at their start planet distance on the
	 * same line.
	 */
	private double spacePosition = 0;
	/**
	 * Cleared at the start of each action and set only when the ship moves; it also gates
	 * decoration spawns outside fields.
	 */
	private double lastSpeed = 0;
	/**
	 * Planet name, or null for no target; it is looked up again on each use.
	 */
	private String targetPlanet;

	/**
	 * Asteroids heading for the ship (rail guns and SAM sites shoot them) and passing decoration.
	 * Space objects are not saved, so both are rebuilt empty after a load.
	 */
	public transient HashSet<ResourceAsteroid> incomingRoids = new HashSet<ResourceAsteroid>();
	public transient Collection<Asteroid> decorRoids = new HashSet<Asteroid>();

	private static final double thrustSpeed = 0.5;
	/**
	 * Caps on how many live asteroids of each kind the ship keeps.
	 */
	private static final int maxIncoming = 12;
	private static final int maxDecor = 20;

	public ShipCore(Location loc) {
		super(loc);
		setMaterial("BEACON");
		deviceName = classSpacedNamed;
		setActionTimer(1);
		setOpenable(true);
		setStoreForm(true);
		setIdlePower(5);
		setActionPower(0);
		setUseUI(true);
		setRefreshInv(true);
		useAutoUI();

		updateDeviceHeadItem();
	}

	@Override
	public void postCreate(boolean isFirstTime) {
		// Transient fields come back null after deserialization, so the sets are recreated before
		// use.
		if (incomingRoids == null) {
			incomingRoids = new HashSet<ResourceAsteroid>();
		}
		if (decorRoids == null) {
			decorRoids = new HashSet<Asteroid>();
		}
		// Cores built with a null location, as in addDevice for item stacks, stay out of the
		// registry.
		if (getLocation() != null) {
			cores.add(this);
		}
	}

	@Override
	public void onDeviceRemove() {
		cores.remove(this);
	}

	@Override
	public void cleanup() {
		if (incomingRoids != null) {
			// The loop runs over a copy, and each set is emptied only after every object in it has
			// been removed.
			for (ResourceAsteroid roid : new ArrayList<ResourceAsteroid>(incomingRoids)) {
				roid.removeObject();
			}
			incomingRoids.clear();
		}
		if (decorRoids != null) {
			for (Asteroid roid : new ArrayList<Asteroid>(decorRoids)) {
				roid.removeObject();
			}
			decorRoids.clear();
		}
	}

	@Override
	public ArrayList<String> stackDescription() {
		ArrayList<String> lore = new ArrayList<>();
		lore.add("- The heart of a spaceship, works in space only.");
		lore.add("- Flies to the selected planet using nearby thrusters.");
		lore.add("- Asteroid fields send asteroids toward the ship.");
		return lore;
	}

	@Override
	public ArrayList<String> extraInfoLore() {
		ArrayList<String> lore = new ArrayList<>();
		lore.add(MineUtil.colon(" Space Position", "" + TUMaths.roundDouble(spacePosition, 1)));
		lore.add(MineUtil.colon(" Speed", "" + TUMaths.roundDouble(lastSpeed, 1)));
		if (targetPlanet == null) {
			lore.add(MineUtil.colon(" Target Planet", "None"));
		} else {
			lore.add(MineUtil.colon(" Target Planet", targetPlanet));
			// Rounded to one decimal; the distance is absolute, so a planet behind the ship also
			// shows a positive value.
			lore.add(MineUtil.colon(" Distance", "" + TUMaths.roundDouble(getDistanceToTargetPlanet(targetPlanet), 1)));
		}
		AsteroidField field = getCurrentField();
		lore.add(MineUtil.colon(" Asteroid Field", field == null ? "None" : field.getFieldName()));
		lore.add(MineUtil.colon(" Incoming Asteroids", "" + (incomingRoids == null ? 0 : incomingRoids.size())));
		return lore;
	}

	@Override
	public void updateUI() {
		useAutoUI();

		ItemStack target;
		Planet planet = Planet.getByPlanetName(targetPlanet);
		if (planet != null) {
			target = planet.getPlanetStack();
		} else {
			target = new ItemStack(Material.COMPASS);
		}
		ItemMeta meta = target.getItemMeta();
		meta.setDisplayName(MineItems.whiteBold() + "Target Planet");
		ArrayList<String> lore = new ArrayList<>();
		lore.add(" ");
		for (Planet p : Planet.getPlanets()) {
			// With no target, String.equals(null) is false, so no entry gets the marker.
			if (p.getPlanetName().equals(targetPlanet)) {
				lore.add(ChatColor.WHITE + "  >> " + p.getPlanetName());
			} else {
				lore.add(ChatColor.WHITE + "  " + p.getPlanetName());
			}
		}
		lore.add(" ");
		lore.add(ChatColor.YELLOW + "  -> Click to change target");
		meta.setLore(lore);
		target.setItemMeta(meta);
		getInventory().setItem(15, target);
	}

	@Override
	public void onUIClick(InventoryClickEvent click) {
		if (click.getSlot() == 15) {
			Planet next = RocketSilo.getNextEntry(Planet.getPlanets(), Planet.getByPlanetName(targetPlanet));
			// An empty result from getNextEntry clears the target.
			targetPlanet = next == null ? null : next.getPlanetName();
			((Player) click.getWhoClicked()).playSound(click.getWhoClicked(), Sound.UI_BUTTON_CLICK, 1, 1);
			updateUI();
		}
	}

	@Override
	public void visualUpdate(boolean nearbyPlayer) {
		visualIconUpdate(nearbyPlayer, Material.ENDER_EYE, 0.5);
	}

	public static void addDevice() {
		MinetorioListener.deviceClasses.put(classSpacedNamed, ShipCore.class);
		// A separate locationless core supplies the menu item and, below, the recipe output.
		ItemMenu.registerDeviceStack(classSpacedNamed, ItemMenu.Category.LOGISTICS, new ShipCore(null).getDeviceStack(), false);

		ArrayList<ItemStack> ings = new ArrayList<>();
		ings.add(MineItems.getIndustrialItem("Processing Unit", 2));
		ings.add(MineItems.getIndustrialItem("Low Density Structure", 5));
		ings.add(MineItems.getIndustrialItem("Steel Plate", 10));
		RecipeUtils.addDefaultRecipe(new ShipCore(null).getDeviceStack(), ings, MTRecipe.RecipeType.ADVANCED, true);
	}

	@Override
	public int getGridScore() {
		return 5;
	}

	@Override
	public void action() {
		// Speed is cleared and dead asteroids pruned before the checks, so every early return
		// reports speed 0.
		lastSpeed = 0;
		pruneAsteroids();
		if (!getLocationREADONLY().getWorld().getName().equals(PlanetHandler.spaceWorld)) {
			setFailReason("Works in space only");
			return;
		}
		if (!isPowered()) {
			setFailReason("Not powered");
			return;
		}

		Planet planet = Planet.getByPlanetName(targetPlanet);
		if (planet == null) {
			setFailReason("No target planet");
		} else {
			// Signed distance: positive means the planet lies ahead. A planet at 100 with the ship
			// at 90 and 3 thrusters gives a speed of 1.5, so the ship moves to 91.5.
			double distance = planet.getStartPlanetDistance() - spacePosition;
			// Exact equality holds after arrival, because arrival assigns the planet's distance
			// directly.
			if (distance == 0) {
				setFailReason("Orbiting " + planet.getPlanetName());
			} else {
				int thrust = 0;
				for (Device device : getNearbyDevicesByType(getLocation(), 100, "Thruster")) {
					if (((Thruster) device).provideThurst()) {
						thrust++;
					}
				}
				if (thrust == 0) {
					setFailReason("No thrust");
				} else {
					double speed = thrust * thrustSpeed;
					// From 99.2 with speed 1.5, the remaining 0.8 is covered at once: the position
					// becomes 100 and lastSpeed 0.8.
					if (speed >= Math.abs(distance)) {
						spacePosition = planet.getStartPlanetDistance();
						lastSpeed = Math.abs(distance);
					} else {
						spacePosition += Math.signum(distance) * speed;
						lastSpeed = speed;
					}
				}
			}
		}

		// Reached even with no target or no thrust, as long as the core is in space and powered.
		if (MinetorioListener.isPlayerNearby2DOPT(getLocationREADONLY(), MineMain.chunkViewDistance)) {
			rollAsteroids();
		}
	}

	/**
	 * Space objects are removed without onRemove, so the ship drops the removed ones itself.
	 */
	private void pruneAsteroids() {
		if (incomingRoids == null) {
			incomingRoids = new HashSet<ResourceAsteroid>();
		}
		if (decorRoids == null) {
			decorRoids = new HashSet<Asteroid>();
		}
		incomingRoids.removeIf(roid -> roid.removed);
		decorRoids.removeIf(roid -> roid.removed);
	}

	/**
	 * The field the ship is in, or null.
	 */
	private AsteroidField getCurrentField() {
		for (AsteroidField field : AsteroidField.getAsteroidFields()) {
			if (spacePosition >= field.getStartDistance() && spacePosition <= field.getStopDistance()) {
				return field;
			}
		}
		return null;
	}

	private void rollAsteroids() {
		AsteroidField field = getCurrentField();
		if (field != null) {
			// Each kind gets its own roll against the density, taken as a chance per action: a
			// density of 0.3 spawns on about 30% of actions until the cap is reached.
			if (incomingRoids.size() < maxIncoming && TUMaths.rollRange(0.0, 1.0) <= field.getDensity()) {
				spawnResourceAsteroid(field);
			}
			if (decorRoids.size() < maxDecor && TUMaths.rollRange(0.0, 1.0) <= field.getDensity()) {
				spawnDecorAsteroid(field);
			}
		} else if (lastSpeed > 0 && decorRoids.size() < maxDecor && TUMaths.rollRange(0.0, 1.0) <= 0.05) {
			spawnDecorAsteroid(null);
		}
	}

	/**
	 * Asteroids start ahead of the ship (lower Z) and drift south past it.
	 */
	private void spawnResourceAsteroid(AsteroidField field) {
		// The start is offset ±20 in X, ±8 in Y and 0.9 of the chunk view distance toward lower Z;
		// the target keeps the start's Y and lies 300 blocks past the core in Z, within ±10 of it
		// in X.
		Location start = getLocation().add(TUMaths.rollRange(-20, 20), TUMaths.rollRange(-8, 8), -(MineMain.chunkViewDistance * 0.9));
		Location target = start.clone();
		target.setX(getLocation().getX() + TUMaths.rollRange(-10, 10));
		target.setZ(getLocation().getZ() + 300);

		ResourceAsteroid roid = new ResourceAsteroid(start, this);
		ResourceAsteroid.Size size = field.rollSize();
		roid.setAsteroidSize(size);
		roid.setTargetLocation(target);
		roid.setMainMat(field.rollMainType());
		Material ore = field.rollOreType(false);
		roid.setPeiceMat(ore);
		// Sizes other than chunk, medium and large keep 16 items and the default scale.
		int amount = 16;
		if (size == ResourceAsteroid.Size.CHUNK) {
			roid.setScale(1);
			roid.setCenterPieces(1);
			amount = 4;
		}
		if (size == ResourceAsteroid.Size.MEDIUM) {
			roid.setScale(6);
			amount = 32;
		}
		if (size == ResourceAsteroid.Size.LARGE) {
			roid.setScale(9);
			amount = 64;
		}
		roid.setStoredResource(new ItemStack(ore));
		// The amount is scaled, with the scaler clamped to at least 0.1, truncated and kept at
		// least 1: large with scaler 0.5 gives 32, and a scaler of 0 on 16 gives 1.6, which
		// becomes 1.
		roid.setStoredAmount((int) Math.max(1, amount * Math.max(field.getScaler(), 0.1)));
		incomingRoids.add(roid);
	}

	/**
	 * Decoration passes the ship on either side, out of its way.
	 */
	private void spawnDecorAsteroid(AsteroidField field) {
		// A roll of 0 places the asteroid on the negative X side, any other roll on the positive
		// side.
		int side = TUMaths.rollRange(0, 1) == 0 ? -1 : 1;
		// The X offset of 40 to 90 keeps decoration at least 40 blocks to the side of the core.
		Location start = getLocation().add(side * TUMaths.rollRange(40, 90), TUMaths.rollRange(-30, 30), -(MineMain.chunkViewDistance * 0.9));
		Location target = start.clone();
		target.setZ(getLocation().getZ() + 300);

		Asteroid roid = new Asteroid(start, this);
		roid.setTargetLocation(target);
		// Without a field, the asteroid keeps its default materials.
		if (field != null) {
			roid.setMainMat(field.rollMainType());
			roid.setPeiceMat(field.rollOreType(true));
		}
		decorRoids.add(roid);
	}

	/**
	 * Distance along the flight line between the ship and the planet; -1 for an unknown planet.
	 */
	public double getDistanceToTargetPlanet(String planetName) {
		Planet planet = Planet.getByPlanetName(planetName);
		if (planet == null) {
			// Real distances are absolute values, so they are never negative and cannot be
			// confused with -1.
			return -1;
		}
		return Math.abs(planet.getStartPlanetDistance() - spacePosition);
	}

	public double getSpacePosition() {
		return spacePosition;
	}

	/**
	 * Cores placed by the player in the world of the location, nearest first.
	 */
	public static ArrayList<ShipCore> getCores(UUID placer, Location near) {
		ArrayList<ShipCore> list = new ArrayList<ShipCore>();
		for (ShipCore core : cores) {
			if (core.isRemoved() || core.getLocationREADONLY() == null) {
				continue;
			}
			// A null placer accepts cores from any player.
			if (placer != null && !placer.equals(core.getPlacerUUID())) {
				continue;
			}
			if (!core.getLocationREADONLY().getWorld().equals(near.getWorld())) {
				continue;
			}
			list.add(core);
		}
		// Sorted by squared distance to the given location, which must not be null.
		list.sort(Comparator.comparingDouble(core -> core.getLocationREADONLY().distanceSquared(near)));
		return list;
	}
}
