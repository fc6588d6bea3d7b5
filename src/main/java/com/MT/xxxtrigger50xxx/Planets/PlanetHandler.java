package com.MT.xxxtrigger50xxx.Planets;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.generator.ChunkGenerator;

/**
 * Creates the planets and the asteroid fields between them, and runs the planet timers: weather,
 * meteor showers, lightning storms and the solar rotation.
 */
public class PlanetHandler {

	private static boolean enabled = false;
	private static int seconds = 0;

	public static final String spaceWorld = "MT_world_space";

	/**
	 * Called by MineMain at each enable, before the saved devices load (some are in space). The
	 * planets and fields are registries that keep their entries, so they are made only once.
	 */
	public static void enable() {
		// The empty world the ship cores, SAM sites, rail guns and human teleporters call space.
		new WorldCreator(spaceWorld).generator(new ChunkGenerator() {
		}).createWorld();
		// The planets and asteroid fields are registries that keep their entries, so the static
		// flag lets them be built only once. The world is still created and the timer scheduled on
		// every call.
		if (!enabled) {
			enabled = true;
			createPlanets();
			createAsteroidFields();
		}

		// Once a second: the weather controllers count down by 20 ticks a call, the meteor and
		// lightning managers count seconds.
		Bukkit.getScheduler().runTaskTimer(MineMain.getPlugin(), new Runnable() {
			public void run() {
				tickPlanets();
			}
		}, 20, 20);
	}

	private static void createPlanets() {
		Planet overworld = new Planet("Overworld", "world");
		overworld.setAtlasMaterial("GRASS_BLOCK");
		overworld.setAtlastHeadCode("NONE");
		overworld.setStartPlanetDistance(0);
		overworld.setStormLevel(1);
		overworld.setMeteorIntensity(0.5);
		overworld.setSolarAngle(0);
		overworld.setSolarRotation(1);
		overworld.setRotationSpeed(10);

		// Null when the Nether world is not loaded. The planet is then skipped in tickPlanets,
		// apart from its rotation.
		Planet nether = new Planet("Nether", existingWorld("world_nether"));
		nether.setAtlasMaterial("NETHERRACK");
		nether.setAtlastHeadCode("NONE");
		// Start distances 0, 600 and 1500 put the Nether and the End outward from the Overworld.
		// The belts below lie in the gaps between them.
		nether.setStartPlanetDistance(600);
		nether.setStormLevel(0);
		nether.setMeteorIntensity(1);
		nether.setTempature(3);
		nether.setCropGrowth(0.5);
		nether.setWindLevels(0.5);
		nether.setSunBonus(0);
		nether.setGasLevel(Planet.Gas.OXYGEN, 0.1);
		nether.setSolarAngle(120);
		nether.setSolarRotation(2);
		nether.setRotationSpeed(10);

		Planet end = new Planet("The End", existingWorld("world_the_end"));
		end.setAtlasMaterial("END_STONE");
		end.setAtlastHeadCode("NONE");
		end.setStartPlanetDistance(1500);
		end.setStormLevel(0);
		end.setMeteorIntensity(2);
		end.setLightningIntensity(1);
		end.setTempature(0.2);
		end.setGravityLevel(0.5);
		end.setCropGrowth(0.25);
		end.setWindLevels(0);
		end.setSunBonus(0.5);
		end.setGasLevel(Planet.Gas.OXYGEN, 0);
		end.setSolarAngle(240);
		end.setSolarRotation(1);
		end.setSolarScale(0.5);
		end.setRotationSpeed(20);
	}

	/**
	 * The world name when that world is loaded, else null (the planet is then a destination in
	 * space only).
	 */
	private static String existingWorld(String worldName) {
		if (Bukkit.getWorld(worldName) != null) {
			return worldName;
		}
		return null;
	}

	private static void createAsteroidFields() {
		// 150 to 450 falls between the Overworld (0) and the Nether (600). The outer belt, 800 to
		// 1300, falls between the Nether and the End (1500).
		AsteroidField inner = new AsteroidField("Inner Asteroid Belt");
		inner.setStartDistance(150);
		inner.setStopDistance(450);
		inner.setDensity(0.15);
		inner.setScaler(1);
		inner.addMainType(Material.STONE, 100);
		inner.addMainType(Material.ANDESITE, 40);
		inner.addMainType(Material.TUFF, 20);
		inner.addOreType(Material.IRON_ORE, 100);
		inner.addOreType(Material.COPPER_ORE, 50);
		inner.addOreType(Material.COAL_ORE, 40);
		inner.addOreType(Material.GOLD_ORE, 10);
		inner.addOreType(Material.COBBLESTONE, 30);
		inner.addSizeType(ResourceAsteroid.Size.SMALL, 100);
		inner.addSizeType(ResourceAsteroid.Size.MEDIUM, 30);
		inner.addSizeType(ResourceAsteroid.Size.LARGE, 10);

		AsteroidField outer = new AsteroidField("Outer Asteroid Belt");
		outer.setStartDistance(800);
		outer.setStopDistance(1300);
		outer.setDensity(0.25);
		outer.setScaler(2);
		outer.addMainType(Material.DEEPSLATE, 100);
		outer.addMainType(Material.BLACKSTONE, 30);
		outer.addOreType(Material.DEEPSLATE_IRON_ORE, 100);
		outer.addOreType(Material.DEEPSLATE_GOLD_ORE, 30);
		outer.addOreType(Material.DEEPSLATE_DIAMOND_ORE, 5);
		outer.addOreType(Material.COBBLED_DEEPSLATE, 30);
		outer.addSizeType(ResourceAsteroid.Size.MEDIUM, 100);
		outer.addSizeType(ResourceAsteroid.Size.SMALL, 40);
		outer.addSizeType(ResourceAsteroid.Size.LARGE, 30);
	}

	private static void tickPlanets() {
		// Counts timer runs since the first enable and is never reset.
		seconds++;
		for (Planet planet : Planet.getPlanets()) {
			// Math.max keeps the period at least 1 when a rotation speed is 0 or negative. With
			// speed 10 a planet rotates every 10 seconds. Rotation runs before the world checks,
			// so planets without a loaded world still turn.
			if (TUMaths.isMultipleOf(seconds, Math.max(1, planet.getRotationSpeed()))) {
				planet.rotate();
			}
			if (planet.getBoundWorld() == null) {
				continue;
			}
			World world = Bukkit.getWorld(planet.getBoundWorld());
			if (world == null) {
				continue;
			}
			// An exception from one planet is printed and does not stop the remaining planets or
			// the timer.
			try {
				if (planet.weatherController != null) {
					planet.weatherController.tick();
				}
				MeteorManager.getManager().tick(world, planet.getMeteorIntensity());
				LightningManager.getManager().tick(world, planet.getLightningIntensity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The planet bound to the world, or null when the world has none.
	 */
	public static Planet getPlanetByWorld(String worldName) {
		// Calling equals on the argument means planets with a null bound world never match.
		if (worldName == null) {
			return null;
		}
		for (Planet planet : Planet.getPlanets()) {
			if (worldName.equals(planet.getBoundWorld())) {
				return planet;
			}
		}
		return null;
	}
}
