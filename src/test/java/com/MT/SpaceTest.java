package com.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Fireball;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.AtmosphericController;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.Devices.Transport.HumanTeleporter;
import com.MT.xxxtrigger50xxx.Devices.Utility.TradeBeacon;
import com.MT.xxxtrigger50xxx.Devices.Utility.TradeBeaconRecipe;
import com.MT.xxxtrigger50xxx.Planets.PlanetHandler;
import com.MT.xxxtrigger50xxx.Planets.SpaceObjects.ResourceAsteroid;

/**
 * Space and planets, the trade beacon, cargo pads and ejectors, thrusters, the atmospheric
 * controller, the ship core with its asteroids, and the planet timers, through the console.
 */
class SpaceTest extends ServerTest {

	/**
	 * Name of the space world; a ship core placed in "world" fails with "Works in space only", so
	 * every ship test runs here.
	 */
	private static final String SPACE = "MT_world_space";

	/** Gives one plug-in item into the emptied hotbar slot 0 and holds it. */
	private static void give(String item, int amount) {
		server.getPlayer().getInventory().clear();
		run("/mt give Player " + item + " " + amount, "hold 0");
	}

	/**
	 * Places the device held in hotbar slot 0 at "x y z", then waits one step before the next
	 * command.
	 */
	private static void place(String device, String at) {
		give(device, 1);
		run("place " + at, "wait 1");
	}

	/** Moves the stack in hotbar slot 0 into a slot of the device's window. */
	private static String putIn(String at, int topSize, int slot) {
		// The window lists the device's slots first, then 27 main-inventory slots, then the
		// hotbar, so topSize + 27 is hotbar slot 0; a 27-slot device makes it click 54. The first
		// click picks the stack up, the second drops it into the slot.
		return run("use " + at, "click " + (topSize + 27), "click " + slot, "close");
	}

	/** A coal-fed combustion generator at x y z and a pylon two blocks east. */
	private static void power(int x, int y, int z) {
		place("Combustion Generator", x + " " + y + " " + z);
		server.getPlayer().getInventory().clear();
		run("/give Player COAL_BLOCK 64");
		// Cleared first, so the coal blocks sit in hotbar slot 0; the generator window has 3
		// slots, so this clicks 30 and then slot 1.
		putIn(x + " " + y + " " + z, 3, 1);
		place("Power Pylon Mk2", (x + 2) + " " + y + " " + z);
	}

	/**
	 * The cast is unchecked: a device of another type fails only where the caller assigns the
	 * result.
	 */
	private static <T extends Device> T device(String world, int x, int y, int z) {
		@SuppressWarnings("unchecked")
		T device = (T) Device.getDevice(Bukkit.getWorld(world).getBlockAt(x, y, z));
		return device;
	}

	/**
	 * Reads "x y z" in the player's current world and sums every stack that is the named plug-in
	 * item.
	 */
	private static int count(String at, String item) {
		Device device = Device.getDevice(server.getPlayer().getWorld().getBlockAt(
				Integer.parseInt(at.split(" ")[0]), Integer.parseInt(at.split(" ")[1]), Integer.parseInt(at.split(" ")[2])));
		int n = 0;
		for (ItemStack stack : device.getInventory().getContents()) {
			if (MineItems.isIndustrialItem(stack, item)) n += stack.getAmount();
		}
		return n;
	}

	@Test
	void tradeBeaconShipArrivesAndOpensTheFilteredOffers() {
		run("tp world 100.5 64 100.5");
		power(100, 64, 102);
		place("Trade Beacon", "104 64 102");
		assertTrue(run("use 104 64 102").contains("There is currently no ship in orbit to trade with. One will arrive in roughly"));
		// A ship found while the placer has no player data does not enter orbit, so none leaves.
		TradeBeacon beacon = device("world", 104, 64, 102);
		beacon.setPlacerUUID(UUID.randomUUID());
		beacon.refreshTrader();
		run("wait 2");
		beacon.setPlacerUUID(server.getPlayer().getUniqueId());
		assertFalse(run("wait 2").contains("has left orbit"));

		String arrival = "";
		// One "wait 1" is a second, so this polls for up to 2800 s and stops at the first arrival
		// message.
		for (int s = 0; s < 2800 && !arrival.contains("trade ship has entered orbit"); s++) arrival = run("wait 1");
		// Group 1 is the ship type, upper-cased for valueOf; the greedy ".*" makes group 2 the
		// number in the last parentheses, the ship's score.
		Matcher m = Pattern.compile("A (\\w+) trade ship has entered orbit.*\\((\\d+)\\)").matcher(arrival);
		assertTrue(m.find(), arrival);
		TradeBeaconRecipe.ShipType ship = TradeBeaconRecipe.ShipType.valueOf(m.group(1).toUpperCase());
		int score = Integer.parseInt(m.group(2));
		PlayerData pd = PlayerData.getPlayerData(server.getPlayer().getUniqueId().toString());
		// An offer counts when the score reaches the recipe's minimum and the player has its tech;
		// the window must show the same count.
		long offers = TradeBeaconRecipe.getTradeRecipes(ship).stream()
				.filter(r -> score >= r.getMinScore() && pd.hasTech(r.getTechNeeded())).count();
		// Needs at least one offer, so the count check above proves something.
		assertTrue(offers > 0);

		String opened = run("use 104 64 102");
		assertTrue(opened.contains("trades: " + offers), opened);
		run("close");

		// The recipes are saved, one file each, and come back from their files: the defaults do not
		// write them again. (The list is static: cleared here as a new server process starts empty.)
		Set<String> names = TradeBeaconRecipe.getTradeRecipes().stream().map(TradeBeaconRecipe::getRecipeName).collect(Collectors.toSet());
		server.stop();
		File[] files = new File(dir, "plugins/Minetorio/Server Data/Saved/Trade Beacon Recipes").listFiles();
		assertEquals(names.size(), files.length);
		// A stamp of 1000 lets the check after restart detect any rewrite of a file.
		for (File file : files) file.setLastModified(1000);
		TradeBeaconRecipe.tradesBeaconRecipes.clear();
		restart();
		for (File file : files) assertEquals(1000, file.lastModified());
		List<String> loaded = TradeBeaconRecipe.getTradeRecipes().stream().map(TradeBeaconRecipe::getRecipeName).collect(Collectors.toList());
		assertEquals(names, new HashSet<String>(loaded));
		// The set comparison hides duplicates; equal sizes rule them out.
		assertEquals(names.size(), loaded.size());
	}

	@Test
	void cargoEjectorSendsFullStacksToThePadNamedInChat() {
		run("tp world 120.5 64 100.5");
		place("Cargo Pad", "120 64 102");
		// Slot 4 starts a chat prompt; the next chat line becomes the pad name.
		assertTrue(run("use 120 64 102", "click 4").contains("Enter the desired name in chat now!"));
		assertTrue(run("Moon Base").contains("Pad Name: Moon Base"));
		run("close");

		place("Cargo Ejector", "124 64 102");
		assertTrue(run("use 124 64 102", "click 4").contains(">> Moon Base"));
		server.getPlayer().getInventory().clear();
		// Slot 54 is hotbar slot 0: 40 cobblestone go to slot 9 and 64 to slot 10, and only the
		// full 64 may travel.
		run("/give Player COBBLESTONE 40", "click 54", "click 9", "/give Player COBBLESTONE 64", "click 54", "click 10", "wait 2", "close");

		ItemStack[] pad = device("world", 120, 64, 102).getInventory().getContents();
		int sent = 0;
		// Only pad slots 9 to 26 are summed.
		for (int i = 9; i <= 26; i++) if (pad[i] != null && pad[i].getType() == Material.COBBLESTONE) sent += pad[i].getAmount();
		assertEquals(64, sent);
		// A part stack waits for a full one.
		assertEquals("Waiting for stack of 64", device("world", 124, 64, 102).getFailReason());
	}

	@Test
	void thrusterBurnsHydrogenForTheShipAndTheControllerKeepsARoom() {
		run("tp " + SPACE + " -299.5 64 0.5");
		power(-300, 64, 2);
		place("Ship Core", "-302 64 4");
		run("use -302 64 4", "click 15", "click 15", "close"); // Overworld, then Nether
		place("Thruster", "-298 64 5");
		give("Hydrogen Canister", 2);
		// Two canisters into slot 0 of the thruster's 27-slot window.
		putIn("-298 64 5", 27, 0);
		run("wait 6");
		ShipCore core = device(SPACE, -302, 64, 4);
		// Any position above 0 means the burn moved the ship; the lore is printed on failure.
		assertTrue(core.getSpacePosition() > 0, core.extraInfoLore().toString());
		assertEquals(0, count("-298 64 5", "Hydrogen Canister"));
		// Both canisters are burnt and come back as two empties.
		assertEquals(2, count("-298 64 5", "Empty Gas Canister"));

		// An enclosed room of two blocks above the controller, under glass, away from spawn (x over 320).
		run("tp world 340.5 64 100.5");
		power(340, 64, 102);
		// Clears the controller's spot and the two air blocks above it; the glass at y 64 then
		// closes the room.
		run("break 343 62 104", "break 343 63 104", "break 343 63 105");
		place("Atmospheric Controller", "343 62 104");
		server.getPlayer().getInventory().clear();
		run("/give Player GLASS 2", "place 343 64 104", "place 343 64 105");
		give("Oxygen Canister", 3);
		putIn("343 62 104", 27, 0);
		// The room is rescanned every 60 actions, 6 at a time with a player within 6 blocks.
		String ui = run("wait 11", "use 343 62 104", "close");
		// Three canisters gave 300 oxygen, so each holds 100.
		assertTrue(ui.contains("Oxygen: 300.0") && ui.contains("Room Size: 2") && ui.contains("Room Heated: true"), ui);
		AtmosphericController controller = device("world", 343, 62, 104);
		assertTrue(controller.spaceHeated);
		// With the nine output slots full, the tenth canister waits in the input.
		give("Oxygen Canister", 7);
		putIn("343 62 104", 27, 0);
		ui = run("wait 8", "use 343 62 104", "close");
		// 9 canisters used give 900 oxygen, and the tenth still sits in input slot 0.
		assertTrue(ui.contains("Oxygen: 900.0") && ui.contains("0: CYAN_DYE x 1 \"Oxygen Canister\""), ui);
	}

	@Test
	void asteroidsDriftToTheShipAndAreShotAndSplinter() {
		run("tp " + SPACE + " 0.5 64 0.5");
		power(2, 64, 5);
		place("Ship Core", "0 64 5");
		run("use 0 64 5", "click 15", "click 15", "close");
		place("Thruster", "-3 64 8");
		place("Thruster", "3 64 8");
		give("Hydrogen Canister", 10);
		putIn("-3 64 8", 27, 0);
		give("Hydrogen Canister", 10);
		putIn("3 64 8", 27, 0);
		place("SAM Site", "-2 64 2");
		give("SAM Missile", 32);
		putIn("-2 64 2", 27, 0);
		place("Rail Gun", "1 64 2");
		give("Railgun Round", 32);
		putIn("1 64 2", 27, 0);

		ShipCore core = device(SPACE, 0, 64, 5);
		// Up to 200 s for the ship to reach position 150, where the Inner Asteroid Belt is.
		for (int s = 0; s < 200 && core.getSpacePosition() < 150; s++) run("wait 1");
		assertTrue(core.extraInfoLore().toString().contains("Inner Asteroid Belt"));

		Set<ResourceAsteroid> seen = new HashSet<ResourceAsteroid>();
		ResourceAsteroid first = null;
		double firstZ = 0;
		// Rocks come at random places: at least 30 s, and up to 120 s until both guns have fired and a rock has splintered.
		for (int s = 0; s < 120 && (s < 30 || count("-2 64 2", "SAM Missile") == 32 || count("1 64 2", "Railgun Round") == 32
				|| seen.stream().noneMatch(r -> r.getAsteroidSize() == ResourceAsteroid.Size.CHUNK)); s++) {
			run("wait 1");
			// Rocks leave incomingRoids when removed; "seen" keeps them for the checks below.
			seen.addAll(core.incomingRoids);
			if (first == null && !core.incomingRoids.isEmpty()) {
				first = core.incomingRoids.iterator().next();
				firstZ = first.getLocation().getZ();
			}
		}
		assertNotNull(first);
		// "removed" covers a rock shot down before it moved.
		assertTrue(first.removed || first.getLocation().getZ() > firstZ, "asteroids drift south toward the ship");
		assertTrue(count("-2 64 2", "SAM Missile") < 32);
		assertTrue(count("1 64 2", "Railgun Round") < 32);
		assertTrue(seen.stream().anyMatch(r -> r.removed && r.getHealth() <= 0), "a shot asteroid is destroyed");
		// The fields roll no chunks: a chunk is a splinter of a destroyed small asteroid.
		assertTrue(seen.stream().anyMatch(r -> r.getAsteroidSize() == ResourceAsteroid.Size.CHUNK), "a destroyed asteroid splinters");
	}

	@Test
	void planetTimersSendMeteorsAndTheTeleporterPricesByPlanet() {
		// A teleporter in space, linked to one on the overworld, prices the jump by the ship's
		// distance to the Overworld planet (at least 50) instead of the 1000 of other worlds.
		run("tp " + SPACE + " 300.5 64 0.5");
		power(300, 64, 2);
		place("Ship Core", "302 64 4");
		place("Human Teleporter", "298 64 4");
		run("tp world 160.5 64 100.5");
		power(160, 64, 102);
		place("Human Teleporter", "164 64 102");
		give("Wire Tool", 1);
		run("tp " + SPACE + " 300.5 64 0.5");
		assertTrue(run("use 298 64 4").contains("You have selected this teleporter"));
		run("tp world 160.5 64 100.5", "wait 1");
		assertTrue(run("use 164 64 102").contains("You have linked the teleporters, it will take 1000 power"));
		run("wait 2");
		HumanTeleporter teleporter = device(SPACE, 298, 64, 4);
		assertEquals(50, teleporter.lastTPPrice);
		assertEquals("Overworld", PlanetHandler.getPlanetByWorld("world").getPlanetName());
		// The space world belongs to no planet.
		assertNull(PlanetHandler.getPlanetByWorld(SPACE));

		// The Overworld's meteor timer (intensity 0.5) is armed, then a shower falls after 7200 s.
		World world = Bukkit.getWorld("world");
		NamespacedKey meteor = new NamespacedKey(MineMain.getPlugin(), "MT-METEOR");
		// 20 ticks a second: 7205 s, five seconds past the 7200 s timer.
		server.tick(20 * 7205);
		long meteors = world.getEntities().stream()
				.filter(e -> e instanceof Fireball && e.getPersistentDataContainer().has(meteor, PersistentDataType.BOOLEAN)).count();
		assertTrue(meteors >= 6, "meteors: " + meteors);
	}

	@Test
	void shipCoreWorksInSpaceOnlyAndStopsAtItsTarget() {
		run("tp world 180.5 64 100.5");
		power(180, 64, 102);
		place("Ship Core", "182 64 104");
		run("wait 2");
		assertEquals("Works in space only", device("world", 182, 64, 104).getFailReason());

		run("tp " + SPACE + " -599.5 64 0.5");
		power(-600, 64, 2);
		place("Ship Core", "-602 64 4");
		run("wait 2");
		ShipCore core = device(SPACE, -602, 64, 4);
		assertEquals("No target planet", core.getFailReason());
		// One click on slot 15 picks the Overworld; the thruster test clicks twice to reach the
		// Nether.
		run("use -602 64 4", "click 15", "close", "wait 2");
		assertEquals("Orbiting Overworld", core.getFailReason());
		assertEquals(0.0, core.getSpacePosition());
		// From position 0 the Nether is 600 away; an unknown planet gives -1.
		assertEquals(600.0, core.getDistanceToTargetPlanet("Nether"));
		assertEquals(-1.0, core.getDistanceToTargetPlanet("Nowhere"));

		// The space world is made again at each start, with the devices saved in it.
		restart();
		run("tp " + SPACE + " -599.5 64 0.5", "wait 2");
		core = device(SPACE, -602, 64, 4);
		// The core reloaded after restart belongs to the newly made space world object.
		assertSame(Bukkit.getWorld(SPACE), core.getLocationREADONLY().getWorld());
		assertEquals("Orbiting Overworld", core.getFailReason());
	}
}
