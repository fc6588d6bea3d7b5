package com.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.Powerable;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Generators.SolarPanel;

/** Manufacturing and producing devices, recipes, tables and technology, through the start's console. */
class ManufacturingTest extends ServerTest {

	private static World world() {
		return server.getPlayer().getWorld();
	}

	private static Block block(int x, int y, int z) {
		return world().getBlockAt(x, y, z);
	}

	private static Device device(int x, int z) {
		return Device.getDevice(block(x, 64, z));
	}

	/** Gives the player only this item (hotbar slot 0) and places it at x 64 z. */
	private static String place(String item, int x, int z, String... face) {
		server.getPlayer().getInventory().clear();
		String give = item.equals(item.toUpperCase()) ? "/give Player " + item + " 1" : "/mt give Player " + item + " 1";
		return run(give, "hold 0", "place " + x + " 64 " + z + (face.length > 0 ? " " + face[0] : ""));
	}

	/** A Power Pylon Mk2 at x+2 and a Combustion Generator with 16 coal at x. */
	private static void powerAt(int x, int z) {
		place("Power Pylon Mk2", x + 2, z);
		place("Combustion Generator", x, z);
		run("/give Player COAL 16", "use " + x + " 64 " + z, "click 30", "click 1", "close");
	}

	/** Opens the device and shift-clicks each given vanilla or plug-in item (given one by one) into it. */
	private static void fill(int x, int z, String... items) {
		for (String item : items) {
			server.getPlayer().getInventory().clear();
			String[] parts = item.split(" (?=\\d+$)");
			run((parts[0].equals(parts[0].toUpperCase()) ? "/give Player " : "/mt give Player ") + item,
					"use " + x + " 64 " + z, "click 54 shift", "close");
		}
	}

	/** The raw slot of the item with this name in a printed window. */
	private static int slot(String printed, String name) {
		Matcher m = Pattern.compile("(?m)^  (\\d+): \\S+ x \\d+ \"" + Pattern.quote(name) + "\"$").matcher(printed);
		assertTrue(m.find(), () -> name + " not in " + printed);
		return Integer.parseInt(m.group(1));
	}

	/** Opens the assembler, picks the recipe by name in the selector and closes. */
	private static void chooseRecipe(int x, int z, String recipe) {
		String selector = run("use " + x + " 64 " + z, "click 22");
		run("click " + slot(selector, recipe), "close");
	}

	private static String window(int x, int z) {
		return run("use " + x + " 64 " + z, "close");
	}

	private static void setConfig(String key, Object value) throws IOException {
		File config = new File(dir, "plugins/Minetorio/config.yml");
		String text = Files.readString(config.toPath()).replaceAll("(?m)^" + Pattern.quote(key) + ":.*$", key + ": " + value);
		Files.writeString(config.toPath(), text);
	}

	@Test
	void assemblersCraftTheSelectedRecipeAndListMissingIngredients() {
		run("tp 200 64 196");
		place("Crude Assembler", 200, 200);
		chooseRecipe(200, 200, "Iron Plate");
		fill(200, 200, "IRON_INGOT 2");
		run("wait 16");
		assertTrue(window(200, 200).contains("15: IRON_INGOT x 1 \"Iron Plate\""));

		// The selector reopens the assembler; its info slot is clicked there.
		String selector = run("use 200 64 200", "click 22");
		String info = run("click " + slot(selector, "Iron Gear Wheel"), "click 4", "close");
		assertTrue(info.contains("[click cancelled] slot 4"));
		assertTrue(server.getPlayer().getItemOnCursor().getType().isAir());
		String needs = run("/mt needs");
		assertTrue(needs.contains("Still needed for Iron Gear Wheel: Crude Assembler") && needs.contains("- 2x Iron Plate"), needs);

		powerAt(204, 204);
		place("Basic Assembler", 206, 206);
		chooseRecipe(206, 206, "Steel Plate");
		fill(206, 206, "Iron Plate 5", "COAL 1");
		place("Advanced Assembler", 204, 207);
		chooseRecipe(204, 207, "Empty Gas Canister");
		fill(204, 207, "Steel Plate 2", "GLASS 1");
		run("wait 11");
		assertTrue(window(206, 206).contains("15: NETHERITE_SCRAP x 1 \"Steel Plate\""));
		assertTrue(window(204, 207).contains("15: GRAY_DYE x 1 \"Empty Gas Canister\""));
	}

	@Test
	void processingDevicesTurnInputsIntoResults() {
		run("tp 300 64 296");
		powerAt(300, 300);
		place("Crusher", 304, 300);
		fill(304, 300, "COBBLESTONE 2");
		run("wait 5");
		assertTrue(window(304, 300).contains("18: GRAVEL x 1") && !window(304, 300).contains("COBBLESTONE"));

		place("Sifter", 302, 302);
		fill(302, 302, "SAND 20");
		run("wait 41");
		String sifted = window(302, 302);
		assertTrue(sifted.matches("(?s).*18: (IRON_NUGGET|GOLD_NUGGET|CLAY_BALL).*"), sifted);

		place("Incinerator", 302, 298);
		fill(302, 298, "DIRT 3");
		run("wait 4");
		assertFalse(window(302, 298).contains("DIRT"));

		place("Infuser", 304, 302);
		fill(304, 302, "AMETHYST_SHARD 3", "SAND 3");
		run("wait 9");
		String infused = window(304, 302);
		assertTrue(infused.contains("18: REDSTONE x 1") && infused.contains("20: REDSTONE x 1") && !infused.contains("AMETHYST"), infused);

		place("Item Forge", 300, 302);
		server.getPlayer().getInventory().clear();
		run("/give Player DIAMOND 1", "use 300 64 302", "click 54", "click 22", "close", "wait 4");
		assertTrue(window(300, 302).contains("17: DIAMOND x 1"));

		place("OBSERVER", 305, 298);
		place("Auto Timer", 304, 298);
		fill(304, 298, "DIRT 2");
		boolean pulsed = false;
		for (int tick = 0; tick < 100 && !pulsed; tick++) {
			server.tick(1);
			pulsed = ((Powerable) block(305, 64, 298).getBlockData()).isPowered();
		}
		assertTrue(pulsed);
		server.tick(12);
		assertFalse(((Powerable) block(305, 64, 298).getBlockData()).isPowered());
	}

	@Test
	void electricFurnacesSmeltWithGridPower() {
		run("tp 400 64 396");
		powerAt(400, 400);
		powerAt(400, 404);
		String[][] furnaces = {{"Electric Furnace", "RAW_IRON", "IRON_INGOT"}, {"Electric Blast Furnace", "RAW_GOLD", "GOLD_INGOT"},
				{"Electric Smoker", "BEEF", "COOKED_BEEF"}};
		for (int i = 0; i < 3; i++) {
			place(furnaces[i][0], 404, 400 + 2 * i);
			server.getPlayer().getInventory().clear();
			run("/give Player " + furnaces[i][1] + " 1", "use 404 64 " + (400 + 2 * i), "click 30", "click 0", "close");
		}
		run("wait 20");
		for (int i = 0; i < 3; i++) {
			assertTrue(window(404, 400 + 2 * i).contains("2: " + furnaces[i][2] + " x 1"), furnaces[i][0]);
		}
		// Another input's product has no room beside the iron ingot.
		server.getPlayer().getInventory().clear();
		run("/give Player RAW_GOLD 1", "use 404 64 400", "click 30", "click 0", "close", "wait 3");
		assertTrue(window(404, 400).contains("1: RED_CONCRETE x 1 \"No Output Space\""));
	}

	@Test
	void producersBreakBlocksWorkOnAnimalsAndFillBottles() {
		run("tp 500 64 496");
		powerAt(500, 500);
		place("Auto Breaker", 504, 500, "NORTH");
		place("STONE", 504, 499);
		fill(504, 500, "STONE_PICKAXE 1");
		run("wait 4");
		assertEquals(Material.AIR, block(504, 64, 499).getType());
		assertTrue(window(504, 500).contains("18: COBBLESTONE x 1"));
		// The diamond pickaxe after the stone one breaks what stone cannot.
		fill(504, 500, "DIAMOND_PICKAXE 1");
		place("DIAMOND_ORE", 504, 499);
		run("wait 4");
		assertTrue(window(504, 500).contains("19: DIAMOND x 1"));

		place("Experience Synthesizer", 502, 502);
		fill(502, 502, "AMETHYST_SHARD 8", "GLASS_BOTTLE 1");
		run("wait 20");
		assertTrue(window(502, 502).contains("18: EXPERIENCE_BOTTLE x 1"));

		place("Auto Milker", 500, 502);
		fill(500, 502, "BUCKET 1");
		place("Auto Shearer", 504, 502);
		fill(504, 502, "SHEARS 1");
		place("Auto Breeder", 502, 504);
		fill(502, 504, "WHEAT 4");
		server.getPlayer().getInventory().clear();
		run("/give Player COW_SPAWN_EGG 1", "use 501 63 504");
		run("/give Player SHEEP_SPAWN_EGG 1", "use 503 63 504", "wait 12");
		assertTrue(window(500, 502).contains("18: MILK_BUCKET x 1"));
		assertTrue(window(504, 502).contains("18: WHITE_WOOL"));
		assertTrue(window(502, 504).contains("0: WHEAT x 2"));
		for (Entity entity : world().getEntities()) {
			if (entity instanceof Animals animal) assertTrue(animal.isLoveMode(), animal.getType() + " not fed");
		}
		// A mooshroom is milked with a bowl in the same action as the cow with a bucket.
		fill(500, 502, "BUCKET 2", "BOWL 1");
		run("/give Player MOOSHROOM_SPAWN_EGG 1", "use 496 63 500", "wait 6");
		assertTrue(window(500, 502).contains("MUSHROOM_STEW x 1"));
	}

	@Test
	void autoDusterCleansPanelsAndChunkLoaderRadiusIsSetByClicks() {
		run("tp 601 64 606");
		powerAt(600, 600);
		place("Solar Panel", 603, 603);
		// In the temperate plains at rate 0.004 the whole-number roll gives dust one second in two.
		MineMain.solarDustRate = 0.004;
		run("wait 20");
		assertTrue(((SolarPanel) device(603, 603)).getDebris() > 0, "dust builds on a powered panel");
		MineMain.solarDustRate = 0;
		((SolarPanel) device(603, 603)).setDebris(25);
		place("Auto Duster", 603, 604);
		fill(603, 604, "BRUSH 1");
		run("wait 21");
		assertEquals(5, ((SolarPanel) device(603, 603)).getDebris());
		assertTrue(window(603, 604).contains("Stored Debris: 20%"));

		place("Chunk Loader", 604, 600);
		int cx = 604 >> 4, cz = 600 >> 4;
		run("wait 2");
		assertTrue(world().getChunkAt(cx, cz).getPluginChunkTickets().contains(MineMain.getPlugin()), "a new loader loads its chunk");
		String clicks = run("use 604 64 600", "click 13");
		assertTrue(clicks.contains("Chunk Radius: 1") && clicks.contains("Total Chunks: 9") && clicks.contains("Right Click: Decrease Radius"), clicks);
		assertTrue(run("click 13 right", "close", "wait 2").contains("Chunk Radius: 0"));
		assertTrue(world().getChunkAt(cx, cz).getPluginChunkTickets().contains(MineMain.getPlugin()));
		assertFalse(world().getChunkAt(cx + 1, cz).getPluginChunkTickets().contains(MineMain.getPlugin()));
	}

	@Test
	void defaultRecipesAreSavedLoadedAndShownInTheViewer() {
		File saved = new File(dir, "plugins/Minetorio/Server Data/Saved/Device Recipe Data/default_ADVANCED_ASSEMBLER_BASIC.yml");
		assertTrue(saved.isFile());
		String viewer = run("/mt recipes");
		String shown = run("click 40", "click " + slot(viewer, "Advanced Assembler"));
		assertTrue(shown.contains("10: PRISMARINE_CRYSTALS x 1 \"Electronic Circuit\"") && shown.contains("12: IRON_INGOT x 6 \"Iron Plate\""), shown);
		assertTrue(shown.contains("38: SMITHING_TABLE x 1 \"Crafted In: Basic Assembler\""));
		assertTrue(run("click 38", "close").contains("Crafted In: Advanced Assembler"));

		restart();
		viewer = run("/mt recipes");
		shown = run("click " + slot(viewer, "Advanced Assembler"), "close");
		assertTrue(shown.contains("38: SMITHING_TABLE x 1 \"Crafted In: Advanced Assembler\""), shown);
	}

	@Test
	void researchUnlocksTechnologyForDevicesAndRecipes() throws IOException {
		setConfig("Use Technology Progression", true);
		restart();
		try {
			run("tp 700 64 696");
			assertTrue(place("Basic Assembler", 706, 702).contains("You need the technology Automation to place this device."));
			place("Crude Assembler", 706, 704);
			String selector = run("use 706 64 704", "click 22");
			assertTrue(run("click " + slot(selector, "Basic Assembler"), "close").contains("You need the technology Automation for this recipe."));

			place("Power Pylon", 702, 700);
			place("Combustion Generator", 700, 700);
			run("/give Player COAL 16", "use 700 64 700", "click 30", "click 1", "close");
			place("Research Lab", 704, 702);
			String techs = run("use 704 64 702", "click 22");
			run("click " + slot(techs, "Automation"), "close");
			fill(704, 702, "Automation Science Pack 10");
			assertTrue(run("wait 22").contains("Research complete: Automation"));
			assertTrue(place("Basic Assembler", 706, 702).contains("[placed] LOOM"));

			restart();
			assertTrue(PlayerData.getOrCreate(server.getPlayer()).hasTech("Automation"));
			selector = run("use 706 64 704", "click 22");
			run("click " + slot(selector, "Basic Assembler"), "close");
			assertTrue(window(706, 704).contains("22: LOOM x 1 \"Basic Assembler\""));
		} finally {
			setConfig("Use Technology Progression", false);
			restart();
		}
	}

	@Test
	void techCardUnlocksItsTechnologyOnce() {
		server.getPlayer().getInventory().clear();
		run("/mt give Player techcard Flint Powder", "hold 0");
		assertTrue(run("use 650 63 650").contains("Technology unlocked: Flint Powder"));
		assertTrue(PlayerData.getOrCreate(server.getPlayer()).hasTech("Flint Powder"));
		run("/mt give Player techcard Flint Powder");
		assertTrue(run("use 650 63 650").contains("You already know Flint Powder."));
	}

	@Test
	void assemblerPowerRulesAndCrusherAmounts() {
		run("tp 800 64 796");
		place("Basic Assembler", 800, 800);
		chooseRecipe(800, 800, "Steel Plate");
		fill(800, 800, "Iron Plate 5", "COAL 1");
		run("wait 6");
		assertFalse(window(800, 800).contains("15: NETHERITE_SCRAP"));
		assertEquals("Need Power", device(800, 800).getFailReason());

		place("Crude Assembler", 804, 800);
		run("wait 6");
		assertEquals(15, device(804, 800).getActionTimer());
		powerAt(800, 804);
		run("wait 16");
		assertEquals(5, device(804, 800).getActionTimer());
		// Without its generator the grid has no power and the crude assembler goes back to its free mode.
		run("break 800 64 804", "wait 6");
		assertEquals(15, device(804, 800).getActionTimer());
		place("Combustion Generator", 800, 804);
		run("/give Player COAL 16", "use 800 64 804", "click 30", "click 1", "close");

		place("Crusher", 803, 806);
		fill(803, 806, "STICK 7");
		run("wait 3");
		assertTrue(window(803, 806).contains("0: STICK x 7"));
		fill(803, 806, "STICK 1", "DEEPSLATE 1");
		run("wait 5");
		String crushed = window(803, 806);
		assertTrue(crushed.contains("CHARCOAL x 1") && crushed.contains("COBBLESTONE x 2") && !crushed.contains("STICK"), crushed);
	}
}
