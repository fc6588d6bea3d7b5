/*
 * Starts and stops the plug-in: onEnable prepares config and resources, loads saved data,
 * registers items, recipes, tables, listeners and the /mt command, then schedules a one-second
 * loop and a per-tick mover loop. The order matters, since the plug-in instance must be set before
 * anything builds keys or reads config, and the space world must exist before saved devices load.
 * Most settings are copied from config.yml into public static fields by initConfig, which the /mt
 * command calls again after changing or reloading the config. onDisable shuts devices down, saves
 * and clears runtime objects.
 */
package com.MT.xxxtrigger50xxx;

import com.MT.VersionControl.MTVersion;
import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.Events.ServerTimeUpdate;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.xxxtrigger50xxx.Devices.*;
import com.MT.xxxtrigger50xxx.Devices.Defense.*;
import com.MT.xxxtrigger50xxx.Devices.Generators.*;
import com.MT.xxxtrigger50xxx.Devices.Liquids.*;
import com.MT.xxxtrigger50xxx.Devices.Manufactoring.*;
import com.MT.xxxtrigger50xxx.Devices.Producers.*;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.*;
import com.MT.xxxtrigger50xxx.Devices.Transport.*;
import com.MT.xxxtrigger50xxx.Devices.Utility.*;
import com.MT.xxxtrigger50xxx.Guide.GuideMenu;
import com.MT.xxxtrigger50xxx.Guide.MinetorioTables;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.PluginSupport.ClearLaggSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.MTVehicleSupport;
import com.MT.xxxtrigger50xxx.PluginSupport.TownySupport;
import com.MT.xxxtrigger50xxx.Pollution.PollutionListener;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.Recipes.RecipeUtils;
import com.MT.xxxtrigger50xxx.Technology.ResearchLab;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class MineMain extends JavaPlugin{

	/**
	 * Set at the very start of onEnable; getPlugin returns null before that.
	 */
	private static MineMain plugin;

	public static MTVersion version;
	public static StoryTeller storyteller;
	public static boolean isFree = true;
	public static String noPickupMetaValue = "MT-NOPICKUP";
	/**
	 * Material names mapped to speed values, filled in onEnable and handled by the version's speed
	 * logic.
	 */
	public static LinkedHashMap<String, Double> speedMaterials = new LinkedHashMap<String, Double>();
	public static boolean usingAdvancedChests = false;

	public static boolean debugMode;
	public static boolean useTechnology;
	public static boolean deleteRZonEmpty;
	public static int rzSpacing;
	public static double regenZoneAmount;
	public static Collection<String> disabledResourceChunks = new ArrayList<String>();
	public static boolean useCloudCoverage;
	public static boolean disableDeepDrillsUnloaded;
	public static int maxChunkLoaderRadius;
	public static int humanTeleportRange;
	public static int nestExpansionPrice;
	public static double biterPriceMP;
	public static int defenderBiters;
	public static int attackBitersMax;
	public static boolean attackOnlyOnline;
	public static int closeDistance;
	public static int nearDistance;
	public static int farDistance;
	public static int distantDistance;
	public static int beltDistance;
	public static int cloudYLevel;
	public static double solarDustRate;
	public static int chunkViewDistance = 128;
	public static boolean allowBeltArrows = true;
	public static double beltArrowDistance = 16;
	public static boolean allowBeltRails = true;
	public static double beltRailDistance = 16;
	public static boolean prettyPipes = true;

	/**
	 * Seconds since enable, counted by the one-second task and used to space hourly and periodic
	 * work.
	 */
	private static int serverTime = 0;

	public static Plugin getPlugin() {
		return plugin;
	}

	@Override
	public void onEnable() {
		plugin = this;
		// Writes the bundled config.yml only when none exists, so initConfig below always has a
		// file to read.
		saveDefaultConfig();
		// guide.yml is copied once and an edited copy is never overwritten.
		if(new File(getDataFolder(), "guide.yml").exists() == false) saveResource("guide.yml", false);
		new File(getDataFolder(), "schematics").mkdirs();
		initConfig();
		speedMaterials.put("CONCRETE", 0.02);
		speedMaterials.put("SMOOTH_STONE", 0.01);
		Lift.loadLiftConfig(this);
		// Must run before the timer below, which calls version.handleSpeedModify.
		MTVersion.determineVersion();
		// UI text comes from the ui_text.yml inside the plug-in jar, not from the data folder.
		LocaleUtil.loadLocale(YamlConfiguration.loadConfiguration(new InputStreamReader(getResource("ui_text.yml"))));
		storyteller = new StoryTeller();
		// Optional integrations are detected by whether the other plug-in is loaded at this point.
		usingAdvancedChests = Bukkit.getPluginManager().getPlugin("AdvancedChests") != null;
		TownySupport.usingTowny = Bukkit.getPluginManager().getPlugin("Towny") != null;

		// Before the load: the space world must exist for the devices saved in it.
		PlanetHandler.enable();
		Saveable.enable(this);
		Saveable.loadAll();
		MineUtil.removeDisposableEntities();

		// Items are registered before recipes and tables, which run after the saved data has been
		// loaded.
		MineItems.registerItems();
		registerRecipes();
		MinetorioTables.populateDefaultTables();
		TradeBeaconRecipe.populateDefaultTradeRecipes();
		MTVehicleSupport.populateDefaultRecipes();
		MTVehicleSupport.enableDefaultTechs();
		GuideMenu.populateGuideCategorys();

		PluginManager manager = Bukkit.getPluginManager();
		manager.registerEvents(new TUInventory(), this);
		manager.registerEvents(new MinetorioListener(), this);
		manager.registerEvents(new PollutionListener(), this);
		if(TownySupport.usingTowny) manager.registerEvents(new TownySupport(), this);
		if(manager.getPlugin("ClearLag") != null) manager.registerEvents(new ClearLaggSupport(), this);
		// Both executor and tab completer need an "mt" command declared in plugin.yml, otherwise
		// getCommand returns null.
		getCommand("mt").setExecutor(new MTCommand());
		getCommand("mt").setTabCompleter(new CommandTabCompleter());
		MetricsHandler.addMetrics();

		// Once a second: the server time event, the storyteller, devices, pipes, pollution and speed.
		Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
			public void run() {
				// At 20 ticks a second, 20-tick delay and period give one run per second, so
				// serverTime counts seconds.
				serverTime++;
				Bukkit.getPluginManager().callEvent(new ServerTimeUpdate(serverTime));
				storyteller.tickStoryTeller();
				Device.tickDevices();
				Pipe.tickPipes();
				PipeLine.tickLiquidsInPipes();
				SuperChunk.tickPollution();
				SuperChunk.tickWaves();
				if(getConfig().getBoolean("Allow Speed Changes")) version.handleSpeedModify();
				// serverTime % 3600 == 0 fires once every 3600 runs, i.e. hourly, and only while
				// regeneration is enabled in the config.
				if(getConfig().getBoolean("Resource Zone Regeneration") && serverTime % 3600 == 0) {
					for(ResourceZone zone : ResourceZone.getAllResourceZones()) zone.regenResource();
				}
				// Every 600 seconds, ten minutes, when periodic saving is on.
				if(getConfig().getBoolean("Use Periodic Device Saving") && serverTime % 600 == 0) Saveable.delayedSaveAll();
			}
		}, 20, 20);
		// Every tick: movers.
		Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
			public void run() {
				// Movers advance every tick, twenty times as often as the devices.
				Mover.tickMovers();
			}
		}, 1, 1);
	}

	/**
	 * Device classes with their own addDevice register themselves; the others are registered here.
	 */
	private static void registerDevices() {
		// The first group calls each class's own addDevice; the listed classes are registered
		// through MinetorioListener instead.
		AdvancedAssembler.addDevice(); AtmosphericController.addDevice(); AutoDuster.addDevice(); BasicAssembler.addDevice();
		CargoEjector.addDevice(); CargoPad.addDevice(); ChunkLoader.addDevice(); CrudeAssembler.addDevice();
		ElectricBlastFurnace.addDevice(); ElectricSmoker.addDevice(); ExperienceSynthesizer.addDevice(); LiquidSilo.addDevice();
		MobBlocker.addDevice(); PowerBreaker.addDevice(); PowerSubstation.addDevice(); RailGun.addDevice(); SamSite.addDevice();
		SolarPanel.addDevice(); Thruster.addDevice(); TradeBeacon.addDevice(); WindTurbine.addDevice();
		ShipCore.addDevice(); RocketSilo.addDevice();
		Class<?>[] classes = {PowerPylon.class, PowerPylonMk2.class, Battery2.class, OverDriver.class, CombustionGenerator.class,
				GeothermalGenerator.class, HeatExchanger.class, TidalGenerator.class, PetroleumEngine.class, PollutionGenerator.class,
				Pump.class, BarrelPump.class, Boiler.class, OilRefinery.class, BowTurret.class, LaserTurret.class, FloodLight.class,
				MineLayer.class, AutoTimer.class, Crusher.class, Incinerator.class, Infuser.class, ItemForge.class, Sifter.class,
				Crafter2.class, AutoBreaker.class, AutoBreeder.class, AutoMilker.class, AutoShearer.class, DeepDrill.class,
				ElectricFurnace.class, ResearchLab.class, Elevator.class, ItemTeleporter.class, HumanTeleporter.class,
				Roboport.class, ProviderChest.class, RequesterChest.class, TrainStation.class};
		// asSubclass throws ClassCastException for any listed class that does not extend Device.
		for(Class<?> c : classes) MinetorioListener.registerDevice(c.asSubclass(Device.class));
	}

	/**
	 * Default recipes of the devices and items; recipes already saved are kept. Also run by the
	 * recipe commands.
	 */
	public static void registerRecipes() {
		// Runs on every call, so /mt default recipes and reset recipes also re-register all
		// devices.
		registerDevices();
		AutoBreaker.addRecipe(); FloodLight.addRecipe(); HumanTeleporter.addRecipe(); ProviderChest.addRecipe();
		RequesterChest.addRecipe(); Roboport.addRecipe(); ResearchLab.addRecipe(); Crafter2.addRecipe(); OilRefinery.addRecipe();
		RecipeUtils.populateDefaultItemRecipes();
	}

	@Override
	public void onDisable() {
		// Devices are disabled before the save so their final state is what gets written.
		Device.disableAll();
		Saveable.saveAll();
		Saveable.disableAll();
		Pipe.removeAll();
		// Entities marked disposable are removed both here and at start-up, so none carry over
		// between runs.
		MineUtil.removeDisposableEntities();
	}

	public static void initConfig() {
		// Missing keys fall back to the defaults of the bundled config.yml that getConfig
		// attaches, otherwise to false or 0.
		FileConfiguration config = plugin.getConfig();
		debugMode = config.getBoolean("Debug Mode");
		useTechnology = config.getBoolean("Use Technology Progression");
		deleteRZonEmpty = config.getBoolean("Resource Zone Empty Deletion");
		rzSpacing = config.getInt("Resource Zone Spacing");
		regenZoneAmount = config.getDouble("Resource Zone Regeneration Amount");
		useCloudCoverage = config.getBoolean("Use Cloud Coverage");
		disableDeepDrillsUnloaded = config.getBoolean("Disable Deep Drills When Unloaded");
		maxChunkLoaderRadius = config.getInt("Max Chunk Loader Radius");
		humanTeleportRange = config.getInt("Human Teleporter Range");
		nestExpansionPrice = config.getInt("Nest Expansion Price");
		biterPriceMP = config.getDouble("Biter Price Multiplier");
		defenderBiters = config.getInt("Nest Defender Biters");
		attackBitersMax = config.getInt("Attack Biters");
		attackOnlyOnline = config.getBoolean("Attack Only Online");
		closeDistance = config.getInt("Close Distance");
		nearDistance = config.getInt("Near Distance");
		farDistance = config.getInt("Far Distance");
		distantDistance = config.getInt("Distant Distance");
		beltDistance = config.getInt("Belt Item Distance");
		cloudYLevel = config.getInt("Solar Panel Cloud Level");
		solarDustRate = config.getDouble("Dust Buildup Rate");
	}
}
