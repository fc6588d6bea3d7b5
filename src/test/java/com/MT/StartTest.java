/*
 * Checks the plug-in's life cycle and its shared utilities on a test server driven by
 * console-style commands through run, where restart gives a fresh start inside the same JVM. The
 * tests cover enabling and disabling with saving, saved objects coming back after a restart, the
 * inventory GUI's click and update handling, the config editor and its chat prompts, and the file,
 * time, chunk-loading and path-finding helpers. Each test reads shared state such as the plug-in's
 * config and static fields right after the commands that change it.
 */
package com.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import com.MT.triggersUtility.AStarPathing;
import com.MT.triggersUtility.Saveable;
import com.MT.triggersUtility.TUChunkLoader;
import com.MT.triggersUtility.TUConfig;
import com.MT.triggersUtility.TUFiles;
import com.MT.triggersUtility.TUItems;
import com.MT.triggersUtility.TUTimes;
import com.MT.triggersUtility.TUInterface.TUIComponent;
import com.MT.triggersUtility.TUInterface.TUInterface;
import com.MT.triggersUtility.TUInterface.TUInventory;
import com.MT.xxxtrigger50xxx.MineMain;

import standin.StandInServer;

/** The start, saved objects, the GUI framework, chat input and the utilities. */
class StartTest extends ServerTest {

	/**
	 * Looked up on every call rather than kept in a field, since each restart enables the plug-in
	 * again.
	 */
	private static File dataFolder() {
		return MineMain.getPlugin().getDataFolder();
	}

	@Test
	void startEnablesAndStopDisablesWithSaving() {
		assertTrue(server.getMainPlugin().isEnabled());
		assertTrue(server.getOutput().contains("Player joined the game"));
		// The old server is kept so that, once restart has replaced the shared server, its stop
		// can still be checked.
		StandInServer old = server;
		restart();
		assertTrue(old.isStopped());
		assertFalse(old.getMainPlugin().isEnabled());
		assertTrue(old.getOutput().contains("[Minetorio] Disabling Minetorio v1.0"));
		assertTrue(old.getErrors().isEmpty(), () -> "errors: " + old.getErrors());
		// config.yml is on disk after the stop, so the first run's saving reached the data folder.
		assertTrue(new File(dataFolder(), "config.yml").isFile());
		assertTrue(server.getMainPlugin().isEnabled());
	}

	@Test
	void configOptionIsSavedAtStopAndLoadedAtStart() throws Exception {
		// The first argument names the folder under Server Data/Saved that the broken file below
		// shares, "options" is the key getSaveable finds it by, and "Start" must come back as the
		// config name.
		TUConfig before = new TUConfig("Start Test", "options", "Start");
		before.setConfigValue("Speed", "int", "5");
		// An empty value is saved too and must load again as empty text.
		before.setConfigValue("Title", "text", "");
		// A file that is no saved object is dropped when loading.
		File broken = new File(dataFolder(), "Server Data/Saved/Start Test/broken.yml");
		broken.getParentFile().mkdirs();
		// The file sits in the same folder as the saved config, so loading that folder meets it.
		Files.write(broken.toPath(), "not an object".getBytes());
		// A broken device file, named as on a backslash system, clears its block and loading goes on.
		Files.write(new File(broken.getParentFile(), "Device Data\\world==10==63==-3.yml").toPath(), "not an object".getBytes());
		restart();
		assertFalse(broken.exists());
		// The device file name joins world and x, y, z with ==, so the block cleared is the one at
		// 10 63 -3 in world.
		assertEquals(Material.AIR, server.getPlayer().getWorld().getBlockAt(10, 63, -3).getType());
		// One JVM runs both starts: drop the object of the first run to reach the one loaded again.
		assertSame(before, Saveable.getSaveable(TUConfig.class.getName(), "options"));
		before.remove();
		TUConfig loaded = (TUConfig) Saveable.getSaveable(TUConfig.class.getName(), "options");
		assertNotNull(loaded);
		// A distinct object shows the values came from the file and not from the first run's
		// object.
		assertNotSame(before, loaded);
		assertEquals("Start", loaded.getConfigName());
		assertEquals("5", loaded.getConfigValue("Speed", "int"));
		assertEquals("", loaded.getConfigValue("Title", "text"));
	}

	@Test
	void interfaceComponentsAnswerClicksAndUpdateEachThreeSeconds() {
		List<String> calls = new ArrayList<>();
		// The anonymous component below overrides each handler only to record which one was
		// called.
		TUInterface face = new TUInterface("Start Test", 3);
		face.addComponent(new TUIComponent(4, TUItems.createItem(Material.STONE, "Button")) {
			public void onLeftClick(Player player) { calls.add("left"); }
			public void onRightClick(Player player) { calls.add("right"); }
			public void onShiftLeftClick(Player player) { calls.add("shift"); }
			public void onUpdate() { calls.add("update"); }
		});
		face.openInterface(server.getPlayer());
		// A left click on the component is cancelled, so the button stays in the window, and its
		// left handler still runs.
		assertTrue(run("click 4").contains("[click cancelled] slot 4"));
		// Slot 5 holds no component, so that click records nothing; the list of exactly three
		// calls checks this.
		run("click 4 right", "click 4 shift", "click 5");
		assertEquals(List.of("left", "right", "shift"), calls);
		// Updates run every three seconds, so a three-second wait reaches at least one.
		run("wait 3");
		assertTrue(calls.contains("update"));
		// Once nobody views it, the next update drops the interface.
		run("close", "wait 3");
		// The interface is no longer registered for its inventory once nobody views it.
		assertFalse(TUInventory.isInterface(face.getInv()));
		// Nothing holds the dropped menu now, so its inventory is not kept either.
		WeakReference<Inventory> inv = new WeakReference<>(face.getInv());
		face = null;
		// System.gc is only a request, so it is retried up to ten times before the reference is
		// judged.
		for (int i = 0; i < 10 && inv.get() != null; i++) System.gc();
		assertNull(inv.get());
	}

	@Test
	void configEditorScrollsPages() {
		// The editor opens on its first page, with the Debug Mode setting in slot 10.
		assertTrue(run("/mt config").contains("10: CREEPER_HEAD x 1 \"Debug Mode: "));
		// Slot 50 pages forward and slot 48 pages back.
		String next = run("click 50");
		assertTrue(next.contains("10: NETHER_WART_BLOCK x 1 \"Attack Only Online: "), next);
		assertFalse(next.contains("Debug Mode"));
		// No third page: the page stays.
		assertFalse(run("click 50").contains("[inventory changed]"));
		assertTrue(run("click 48").contains("10: CREEPER_HEAD x 1 \"Debug Mode: "));
		// A click on a setting toggles it.
		boolean debug = MineMain.getPlugin().getConfig().getBoolean("Debug Mode");
		run("click 10");
		// The toggle writes both the plug-in config and the static field, so both must flip.
		assertEquals(!debug, MineMain.getPlugin().getConfig().getBoolean("Debug Mode"));
		assertEquals(!debug, MineMain.debugMode);
		run("close");
	}

	@Test
	void chatPromptTakesTheNextLineAndCancelsIt() {
		run("/mt config");
		// Slot 22 holds the Close Distance setting, which asks for a number in chat.
		assertTrue(run("click 22").contains("[to Player] Enter a number in chat now"));
		String answer = run("20");
		// The prompt consumes the line, so it never appears as a chat message.
		assertFalse(answer.contains("<Player> 20"), answer);
		assertEquals(20, MineMain.getPlugin().getConfig().getInt("Close Distance"));
		assertEquals(20, MineMain.closeDistance);
		// After a valid answer the editor opens again.
		assertTrue(answer.contains("[inventory opened] Config Editor"));
		// A number prompt refuses text and ends; the next line is plain chat again.
		run("click 22");
		assertTrue(run("abc").contains("An amount can only contain numbers, process aborted."));
		assertEquals(20, MineMain.getPlugin().getConfig().getInt("Close Distance"));
		// Once the prompt has ended, the same kind of line goes out as ordinary chat.
		assertTrue(run("hello").contains("[to Player] <Player> hello"));
		// Slot 31 holds Pollution Move Percent, whose prompt accepts a decimal.
		run("/mt config", "click 31", "0.25");
		assertEquals(0.25, MineMain.getPlugin().getConfig().getDouble("Pollution Move Percent"));
	}

	@Test
	void filesTimesChunkLoaderAndPathing() {
		File file = new File(dataFolder(), "start-test.yml");
		// Each add or remove writes the file, which the fresh ezData read below shows by returning
		// only "b".
		FileConfiguration data = TUFiles.ezData(dataFolder().getPath(), "start-test.yml");
		TUFiles.ezArrayStringListAdd(file, data, "names", "a");
		TUFiles.ezArrayStringListAdd(file, data, "names", "b");
		TUFiles.ezArrayStringListRemove(file, data, "names", "a");
		assertEquals(List.of("b"), TUFiles.ezData(dataFolder().getPath(), "start-test.yml").getStringList("names"));
		File guide = new File(dataFolder(), "guide.yml");
		// delete must succeed, so guide.yml was already there after the start; ezResourceFile then
		// writes it back.
		assertTrue(guide.delete());
		TUFiles.ezResourceFile("Minetorio", "", "", "guide");
		assertTrue(guide.isFile());

		// Months count from 0, as the readable form below shows month 2 as 3, so one day past the
		// last day of month 11 rolls into month 0 of the next year.
		assertEquals("2025:0:1:23:5", TUTimes.addDays("2024:11:31:23:5", 1));
		// Differences are the first argument minus the second: 1 day to the end of the month plus
		// 10 more gives 11.
		assertEquals(11, TUTimes.dayDifference("2025:0:10:0:0", "2024:11:30:0:0"));
		assertTrue(TUTimes.isDatePassed("2024:2:6:0:0", "2024:2:5:0:0"));
		assertFalse(TUTimes.isDatePassed("2024:11:30:0:0", "2025:0:10:0:0"));
		// From 23:00 to 1:00 the next day is 2 hours, negative because the first time is the
		// earlier one.
		assertEquals(-2, TUTimes.hourDifference("2024:2:5:23:0", "2024:2:6:1:0"));
		// From 10:50 to 11:05 is 15 minutes, again negative.
		assertEquals(-15, TUTimes.minuteDifference("2024:2:5:10:50", "2024:2:5:11:5"));
		assertEquals("3/5/2024/2:07 PM EST", TUTimes.getReadableTimeString("2024:2:5:14:7"));
		// A value with only three fields yields -1, even for the year.
		assertEquals(-1, TUTimes.getTimeVariable("2024:2:5", "year"));

		World world = server.getPlayer().getWorld();
		Chunk chunk = world.getChunkAt(40, 40);
		// One chunk gets two holders: "kept" with -1 and "timed" with 1.
		TUChunkLoader.addForceLoadedChunk(chunk, "kept", -1);
		TUChunkLoader.addForceLoadedChunk(chunk, "timed", 1);
		run("wait 2");
		// After two seconds the chunk is still held through "kept".
		assertTrue(chunk.isForceLoaded());
		TUChunkLoader.removeForceLoadedChunk(chunk, "kept");
		// Removing "kept" unloads the chunk, so "timed" with 1 had already run out.
		assertFalse(chunk.isForceLoaded());

		Location start = new Location(world, 200.5, 63, 200.5);
		// The target lies 4.5 blocks east on the same level: a limit of 10 reaches it and a limit
		// of 3 does not.
		assertTrue(AStarPathing.canReach(start, new Location(world, 205, 63, 200), 10));
		assertFalse(AStarPathing.canReach(start, new Location(world, 205, 63, 200), 3));
		// A ground block with a block on top cannot be stood on.
		world.getBlockAt(203, 64, 203).setType(Material.STONE);
		assertFalse(AStarPathing.canReach(start, new Location(world, 203, 63, 203), 10));
		// Ground one block higher is a step up.
		world.getBlockAt(206, 64, 200).setType(Material.STONE);
		// A step up of one block counts as reachable.
		assertTrue(AStarPathing.canReach(start, new Location(world, 206, 64, 200), 10));
	}
}
