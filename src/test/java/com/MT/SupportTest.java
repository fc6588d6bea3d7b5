/*
 * Runs the plug-in alongside Towny, ClearLag and WorldEdit plug-ins loaded at the start and checks
 * how it works with them. Towny's permissions and explosion flag decide who may use devices and
 * whether land mines fire, and its mob removal spares biters. ClearLag spares the items that belts
 * and lifts show, and schematics built on WorldEdit vectors save and paste devices. The bStats
 * charts are computed here but never sent. The private helpers all act on the overworld named
 * world, and place and run drive the single test player through console-style commands.
 */
package com.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bstats.charts.CustomChart;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.MT.triggersUtility.Schematic;
import com.MT.xxxtrigger50xxx.MetricsHandler;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PlayerData;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;
import com.MT.xxxtrigger50xxx.PluginSupport.TownySupport;
import com.MT.xxxtrigger50xxx.Technology.TechTree;
import com.palmergames.bukkit.towny.TownyAPI;
import com.palmergames.bukkit.towny.object.Town;
import com.palmergames.bukkit.towny.object.TownyPermission;
import com.sk89q.worldedit.math.BlockVector3;

import standin.plugins.ClearLagStandIn;

/**
 * The support for Towny, ClearLagg and WorldEdit (their stand-ins loaded as at the start with
 * -Dstandin.plugins), schematics and the metrics charts.
 */
class SupportTest extends ServerTest {

	/** Loads the other plug-ins' stand-ins (as -Dstandin.plugins) before ServerTest starts the server. */
	@RegisterExtension
	static final BeforeAllCallback OTHER_PLUGINS = context -> System.setProperty("standin.plugins", "Towny,ClearLag,WorldEdit");

	@Test
	void townyKeepsOutsidersFromDevicesAndKeepsBiters() {
		// Towny was detected at the start, because the extension above loads it before the server
		// starts.
		assertTrue(TownySupport.usingTowny);
		// A panel at 40 64 40 lies in chunk 2 2, as 40 divided by 16 rounds down to 2.
		place("/mt give Player Solar Panel 1", "40 64 40");
		// A second player founds a town from 40.5 64 38.5, which claims that chunk, and the test
		// player, an outsider there, then tries to use the panel.
		String out = run("join Other", "tp 40.5 64 38.5", "town Otherton Other", "use 40 64 40");
		assertTrue(out.contains("[town] Otherton (mayor Other) claims chunk 2 2 of world"), out);
		assertTrue(out.contains("You cannot use devices here."), out);
		// The refusal also leaves no window open.
		assertFalse(server.getPlayer().hasOpenWindow());

		// Biters of a nest in a town stay through Towny's mob removal; other hostile mobs go.
		run("tp 72.5 64 72.5", "/mt nest", "wait 1", "town Nestville Player");
		// A plain hostile mob near the nest, which Towny's removal is expected to take.
		Entity spider = world().spawnEntity(loc(68, 64, 68), EntityType.SPIDER);
		// The biters are collected before the wait, so any that die during it fail the check.
		List<Entity> biters = biters(72, 72);
		assertFalse(biters.isEmpty(), "the nest spawned biters");
		// Six seconds give Towny's mob removal time to run.
		run("wait 6");
		assertTrue(spider.isDead(), "Towny removed the plain spider");
		for (Entity biter : biters) assertFalse(biter.isDead(), "Towny kept the biter");
	}

	@Test
	void landMinesKeepToTownsExplosionFlag() {
		Location plate = loc(150, 64, 150);
		plate.getBlock().setType(Material.STONE_PRESSURE_PLATE);
		// The mine belongs to the test player, who then founds the town over it; explosions stay
		// off there until set, as the next check shows.
		SuperChunk.getSuperChunk(plate).addLandMine(plate, server.getPlayer().getUniqueId());
		run("tp 150.5 64 146.5", "town Minetown Player");
		// Spawned at the centre of the plate's block, so it stands on the plate.
		Entity spider = world().spawnEntity(loc(150, 64, 150).add(0.5, 0, 0.5), EntityType.SPIDER);
		// A biter, which Towny's mob removal keeps.
		spider.setMetadata("MT-Biter", new FixedMetadataValue(MineMain.getPlugin(), true));
		run("wait 2");
		assertFalse(spider.isDead(), "no explosions in the town");
		assertTrue(SuperChunk.getSuperChunk(plate).hasLandMine(plate));
		// Only the town's explosion flag changes, so the mine firing follows from that flag.
		TownyAPI.getInstance().getTown(plate).setExplosion(true);
		run("wait 2");
		assertTrue(spider.isDead(), "the mine went off once the town allowed explosions");
		// A mine that has fired is used up.
		assertFalse(SuperChunk.getSuperChunk(plate).hasLandMine(plate));
	}

	@Test
	void townPermissionsDecideWhoOpensDevices() {
		place("/mt give Player Solar Panel 1", "104 64 104");
		run("tp 104.5 64 102.5");
		Town town = TownyAPI.getInstance().getTown(loc(104, 64, 104));
		// No town covers the panel's chunk yet.
		assertEquals(null, town, "wilderness");
		// Another player founds the town over the panel, which leaves the test player an outsider.
		run("join Mayor", "town Permtown Mayor");
		town = TownyAPI.getInstance().getTown(loc(104, 64, 104));
		assertTrue(run("use 104 64 104").contains("You cannot use devices here."));
		run("close");
		// Outsiders may switch: the window opens.
		town.getPermissions().setPerm(TownyPermission.PermLevel.OUTSIDER, TownyPermission.ActionType.SWITCH, true);
		assertFalse(run("use 104 64 104").contains("You cannot use devices here."));
		run("close");
		// The switch permission is taken back so that the ally case starts out refused.
		town.getPermissions().setPerm(TownyPermission.PermLevel.OUTSIDER, TownyPermission.ActionType.SWITCH, false);
		// An ally whose town lets allies switch.
		run("tp 120.5 64 102.5", "town Allytown Player", "tp 104.5 64 102.5");
		Town ally = TownyAPI.getInstance().getTown(loc(120, 64, 102));
		// An alliance alone is not enough; the ally switch permission decides.
		town.addAlly(ally);
		assertTrue(run("use 104 64 104").contains("You cannot use devices here."), "allies need the ally permission");
		town.getPermissions().setPerm(TownyPermission.PermLevel.ALLY, TownyPermission.ActionType.SWITCH, true);
		assertFalse(run("use 104 64 104").contains("You cannot use devices here."));
		run("close");
	}

	@Test
	void clearLagLeavesBeltAndLiftItems() throws IOException {
		// Belts and lifts show dropped items (not item displays) in Item Mode ITEM.
		Path config = new File(MineMain.getPlugin().getDataFolder(), "config.yml").toPath();
		// The config text is rewritten and then reloaded, so the new mode applies without a
		// restart.
		Files.writeString(config, Files.readString(config).replace("Item Mode: DISPLAY", "Item Mode: ITEM"));
		assertTrue(run("/mt reload config").contains("The config has been reloaded."));
		run("tp 63.5 64 136.5");
		// Two chests: iron at x 60 feeds the belt, and gold at x 66 sits under the lift.
		place("/give Player CHEST 2", "60 64 140", "66 64 140");
		container(60, 64, 140).addItem(new ItemStack(Material.IRON_INGOT, 4));
		container(66, 64, 140).addItem(new ItemStack(Material.GOLD_INGOT, 2));
		// An east-facing mover beside the iron chest starts the belt over the carpets, and an
		// upward mover on the gold chest starts the lift through the fences.
		place("/mt give Player Mover 2", "61 64 140 EAST", "66 65 140 UP");
		place("/give Player REPEATER 1", "61 65 140");
		place("/give Player WHITE_CARPET 2", "62 64 140", "63 64 140");
		place("/give Player OAK_FENCE 2", "66 66 140", "66 67 140");
		run("wait 6");
		// Display items carry the no-pickup metadata, which is how displayItems tells them apart
		// from loose drops.
		List<Item> shown = displayItems();
		assertTrue(shown.stream().anyMatch(item -> item.getLocation().getBlockX() < 64), "a belt shows an item");
		assertTrue(shown.stream().anyMatch(item -> item.getLocation().getBlockX() == 66), "a lift shows an item");
		// An ordinary drop away from the line, the one item ClearLag may take.
		Item dropped = world().dropItem(loc(70, 64, 150), new ItemStack(Material.DIRT));

		// The clear is called directly instead of waiting for its timer, and the count of 1 is the
		// loose dirt alone.
		int removed = ((ClearLagStandIn) server.getPluginManager().getPlugin("ClearLag")).clearItems(world());
		assertEquals(1, removed);
		assertTrue(dropped.isDead());
		for (Item item : shown) assertFalse(item.isDead());
		// ClearLag's own timed clear, reached within 460 seconds, finds nothing left to remove
		// because the display items are still spared.
		assertTrue(run("wait 460").contains("[to Player] [ClearLag] Removed 0 Entities!"));
	}

	@Test
	void schematicSavesAndPastesDevices() {
		// The schematics folder is created when the plug-in is enabled.
		assertTrue(new File(MineMain.getPlugin().getDataFolder(), "schematics").isDirectory(), "made at enable");
		place("/mt give Player Solar Panel 1", "300 64 300");
		place("/give Player CHEST 1", "302 64 300");
		place("/mt give Player Mover 1", "301 64 300 EAST");
		place("/mt give Player Combustion Generator 1", "303 64 300");
		container(303, 64, 300).setItem(0, new ItemStack(Material.COAL));
		// A save that fails (no schematics folder) still puts the region back.
		File folder = new File(MineMain.getPlugin().getDataFolder(), "schematics");
		// delete only works on an empty folder, so nothing had been saved there yet.
		assertTrue(folder.delete());
		Schematic.saveSchematic(world(), BlockVector3.at(300, 64, 300), BlockVector3.at(303, 65, 301), "factory", BlockVector3.at(300, 64, 300));
		assertEquals(Material.DAYLIGHT_DETECTOR, loc(300, 64, 300).getBlock().getType());
		assertTrue(folder.mkdir());
		Schematic.saveSchematic(world(), BlockVector3.at(300, 64, 300), BlockVector3.at(303, 65, 301), "factory", BlockVector3.at(300, 64, 300));
		assertTrue(Schematic.doesSchematicExist("factory"));
		// Sizes count both ends: x from 300 to 303 is 4, y from 64 to 65 is 2, z from 300 to 301
		// is 2.
		assertEquals(BlockVector3.at(4, 2, 2), Schematic.getSchematicDimensions("factory"));
		// The saved region is as it was, a device's own first slot too.
		assertEquals(Material.DAYLIGHT_DETECTOR, loc(300, 64, 300).getBlock().getType());
		assertTrue(Mover.isMover(loc(301, 64, 300)));
		// Saving leaves the coal in the generator's first slot.
		assertEquals(Material.COAL, container(303, 64, 300).getItem(0).getType());

		// Pasted around 400 63 400: the max corner shifted by half the width and length.
		Schematic.pasteBlocks(Schematic.getPasteLocations("factory", loc(400, 63, 400), true, 0));
		// Each saved x lands 99 blocks further east here (panel 300 to 399, mover 301 to 400,
		// chest 302 to 401), and y 64 stays the same.
		assertEquals(Material.CHEST, loc(401, 64, 400).getBlock().getType());
		// getPasteDevice names the device to be created at a pasted block.
		assertEquals("Solar Panel", Schematic.getPasteDevice(loc(399, 64, 400)));
		assertEquals("Mover", Schematic.getPasteDevice(loc(400, 64, 400)));
		// A plain chest is a block, not a device.
		assertEquals(null, Schematic.getPasteDevice(loc(401, 64, 400)));
		// Turned by 90 degrees, the panel one block west of the centre lands one block north.
		Schematic.pasteBlocks(Schematic.getPasteLocations("factory", loc(400, 63, 420), true, 90));
		assertEquals("Solar Panel", Schematic.getPasteDevice(loc(400, 64, 419)));
		// An unknown schematic yields no locations instead of failing.
		assertTrue(Schematic.getPasteLocations("nothing", loc(400, 63, 400), true, 0).isEmpty());
	}

	@Test
	void metricsChartsComputeFromThePlugin() {
		place("/mt give Player Solar Panel 2", "500 64 500", "502 64 500");
		place("/mt give Player Mover 1", "504 64 500 EAST");
		place("/mt give Player Pollution Generator 1", "506 64 500");
		// Any one tech will do; it is added to the player so that the unlocked_tech chart counts
		// it.
		String tech = TechTree.getAllTechs().iterator().next();
		PlayerData.getOrCreate(server.getPlayer()).addTech(tech);
		// A nest is made away from the devices, and five seconds let it settle before the charts
		// are read.
		run("tp 520.5 64 520.5", "/mt nest", "wait 5");
		Map<String, String> charts = charts();
		// Eight charts have data, because charts() skips those that bStats would leave out.
		assertEquals(8, charts.size(), charts.toString());
		assertTrue(charts.get("placed_devices").contains("\"Solar Panel\":" + Device.getDevices("Solar Panel").size()), charts.get("placed_devices"));
		assertTrue(charts.get("placed_devices").contains("\"Mover\":" + Mover.getMovers().size()), charts.get("placed_devices"));
		// Nests are counted in their own chart, not among the placed devices.
		assertFalse(charts.get("placed_devices").contains("Biter Nest"));
		assertEquals("{\"values\":{\"Free\":1}}", charts.get("premium"));
		assertEquals("{\"values\":{\"Virtual - Mode 0\":1}}", charts.get("miner_mode"));
		// The plugins chart lists the other plug-ins but not Minetorio itself.
		assertTrue(charts.get("plugins").contains("\"Towny\":1") && charts.get("plugins").contains("\"ClearLag\":1")
				&& charts.get("plugins").contains("\"WorldEdit\":1") && !charts.get("plugins").contains("Minetorio"), charts.get("plugins"));
		assertEquals("{\"value\":" + Device.getDevices("Biter Nest").size() + "}", charts.get("biter_nests"));
		assertTrue(charts.get("unlocked_tech").contains("\"" + tech + "\":1"), charts.get("unlocked_tech"));
		assertEquals("{\"values\":{\"false\":1}}", charts.get("using_technology"));
		// Only the digits are kept, so the total is read whatever shape the chart uses; the
		// pollution generator must have raised it above zero.
		assertTrue(Integer.parseInt(charts.get("global_pollution").replaceAll("\\D", "")) > 0, charts.get("global_pollution"));
	}

	/** Each chart's data as bStats would send it, computed now (nothing is sent). */
	private static Map<String, String> charts() {
		Map<String, String> data = new HashMap<>();
		for (CustomChart chart : MetricsHandler.metrics.getCharts()) {
			// The error handler turns any failure inside a chart into a test failure instead of a
			// log line.
			String json = String.valueOf(chart.getRequestJsonObject((message, error) -> {
				throw new AssertionError(message, error);
			}, true));
			// bStats leaves out a chart with no data (no values, or a zero line).
			if (json.equals("null")) continue;
			// The chart id is the first field of the JSON object, and the regex keeps only its
			// text.
			String id = json.replaceAll("^\\{\"chartId\":\"([^\"]*)\".*$", "$1");
			// What follows "data": (without the closing brace) is the chart's data, in the form
			// the test asserts against.
			data.put(id, json.replaceAll("^\\{\"chartId\":\"[^\"]*\",\"data\":(.*)\\}$", "$1"));
		}
		return data;
	}

	private static World world() {
		// Every helper below acts on this world.
		return server.getWorld("world");
	}

	private static Location loc(int x, int y, int z) {
		return new Location(world(), x, y, z);
	}

	private static org.bukkit.inventory.Inventory container(int x, int y, int z) {
		// A block whose state is not a container fails here with a ClassCastException.
		return ((Container) loc(x, y, z).getBlock().getState()).getInventory();
	}

	/** Empties the player's inventory, gives with the command and places the held item at each "x y z [face]". */
	private static void place(String give, String... places) {
		server.getPlayer().getInventory().clear();
		run(give, "hold 0");
		// Each placement must report [placed], so a refused place fails at once with its position
		// as the message.
		for (String at : places) assertTrue(run("place " + at).contains("[placed]"), at);
	}

	private static List<Item> displayItems() {
		List<Item> items = new ArrayList<>();
		for (Entity entity : world().getEntities()) {
			if (entity instanceof Item && entity.hasMetadata(MineMain.noPickupMetaValue)) items.add((Item) entity);
		}
		return items;
	}

	private static List<Entity> biters(int x, int z) {
		List<Entity> biters = new ArrayList<>();
		for (Entity entity : world().getEntities()) {
			// Living biters within 20 blocks of the nest centre at y 64, found by the plug-in's
			// MT-Biter metadata.
			if (entity.hasMetadata("MT-Biter") && !entity.isDead() && entity.getLocation().distance(loc(x, 64, z)) < 20) biters.add(entity);
		}
		return biters;
	}
}
