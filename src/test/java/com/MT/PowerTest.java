/*
 * Integration tests for the device core, the power grids and the power devices, driven as console
 * lines and checked through device lookups, grid identity, printed UI text and state after
 * restart. place gives exactly one item. An all-uppercase name is given with /give as a material,
 * and any other name with /mt give as a plug-in item, then placed with an optional face. Grid
 * membership is checked with assertSame on getGrid, so devices share a grid only when they return
 * the same object. One test makes the weather stormy and another changes plug-in config, and each
 * sets it back afterwards.
 */
package com.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.PowerGrid;
import com.MT.xxxtrigger50xxx.Devices.Battery2;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.PowerPylon;
import com.MT.xxxtrigger50xxx.Devices.PowerSubstation;
import com.MT.xxxtrigger50xxx.Devices.Device.PoweredState;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

/** The device core, the power grid and the power devices, through the start's console. */
class PowerTest extends ServerTest {

	private static World world() {
		// Takes the world from the player, so the helpers follow whichever world the player is in.
		return server.getPlayer().getWorld();
	}

	private static Block block(int x, int y, int z) {
		return world().getBlockAt(x, y, z);
	}

	private static Device device(int x, int y, int z) {
		return Device.getDevice(block(x, y, z));
	}

	/** Gives the player only this item (hotbar slot 0) and places it; returns what was printed. */
	private static String place(String item, int x, int y, int z, String... face) {
		server.getPlayer().getInventory().clear();
		// For example "CHEST" becomes "/give Player CHEST 1", and "Power Pylon" becomes "/mt give
		// Player Power Pylon 1".
		String give = item.equals(item.toUpperCase()) ? "/give Player " + item + " 1" : "/mt give Player " + item + " 1";
		// Only the first face argument is used, and any others are ignored.
		return run(give, "hold 0", "place " + x + " " + y + " " + z + (face.length > 0 ? " " + face[0] : ""));
	}

	/** A Combustion Generator with 8 coal put in its fuel slot by clicks. */
	private static void placeFueledGenerator(int x, int y, int z) {
		place("Combustion Generator", x, y, z);
		// The coal is given, the generator's inventory opened, and the two clicks move the coal
		// into the fuel slot before closing.
		run("/give Player COAL 8", "use " + x + " " + y + " " + z, "click 30", "click 1", "close");
	}

	private static boolean holdsDeviceItem(String name) {
		// A device item is recognised by a string under the plug-in's "mt-device" key that equals
		// the device name.
		NamespacedKey key = new NamespacedKey(MineMain.getPlugin(), "mt-device");
		for (ItemStack stack : server.getPlayer().getInventory().getContents()) {
			if (stack != null && stack.hasItemMeta()
					&& name.equals(stack.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING))) return true;
		}
		return false;
	}

	@Test
	void placingUsingAndBreakingADevice() {
		assertTrue(place("Power Pylon", 100, 64, 100).contains("[placed] LIGHTNING_ROD at 100 64 100"));
		assertInstanceOf(PowerPylon.class, device(100, 64, 100));
		// Placing used up the only Power Pylon item, and breaking it must give the item back.
		assertFalse(holdsDeviceItem("Power Pylon"));
		assertTrue(run("use 100 64 100").contains("[inventory opened] Power Pylon (27 slots)"));
		run("close", "break 100 64 100");
		assertNull(device(100, 64, 100));
		assertEquals(Material.AIR, block(100, 64, 100).getType());
		assertTrue(holdsDeviceItem("Power Pylon"));
	}

	@Test
	void generatorsJoinPylonAndSubstationGridsAndTheSubstationRangeIsSetByChat() {
		// Storm is set for this test only, and the finally block restores clear weather for the
		// others.
		world().setStorm(true);
		try {
			place("Solar Panel", 20, 64, 20);
			place("Wind Turbine", 24, 64, 20);
			place("Power Pylon Mk2", 22, 64, 22);
			run("wait 2");
			PowerGrid grid = device(22, 64, 22).getGrid();
			assertNotNull(grid);
			assertSame(grid, device(20, 64, 20).getGrid());
			assertSame(grid, device(24, 64, 20).getGrid());
			// The turbine reported output above zero in the grid's last generator tally.
			assertTrue(grid.getLastGenerators().get(device(24, 64, 20)) > 0);
			String ui = run("use 22 64 22", "close");
			assertTrue(ui.contains("Connections: 3") && ui.contains("1x Wind Turbine") && ui.contains("Total Load"), ui);

			place("Power Substation", 20, 64, 60);
			place("Wind Turbine", 35, 64, 60);
			run("wait 2");
			// The turbine at x 35 is 15 blocks from the substation at x 20, so with the starting
			// range it stays out of any grid.
			assertNull(device(35, 64, 60).getGrid());
			// A range of 0 entered by chat leaves the substation with no grid at all.
			run("use 20 64 60", "click 13", "0", "close", "wait 2");
			assertNull(device(20, 64, 60).getGrid());
			run("use 20 64 60", "click 13");
			// A range of 20 covers the 15-block gap, so after the wait both devices share one
			// grid.
			assertTrue(run("20").contains("Desired range has been configured!"));
			run("close", "wait 2");
			assertEquals(20, device(20, 64, 60).getGridRange());
			assertSame(device(20, 64, 60).getGrid(), device(35, 64, 60).getGrid());
			assertTrue(run("use 20 64 60", "close").contains("Grid Connections: 2"));
		} finally {
			world().setStorm(false);
		}
	}

	@Test
	void poweredDeviceDrawsPowerAndShowsNoPowerWithout() {
		place("Electric Furnace", 60, 64, 60);
		// The raw iron gives the furnace something to smelt, so the UI shows whether it lacks
		// power.
		run("/give Player RAW_IRON 4", "use 60 64 60", "click 30", "click 0", "close", "wait 2");
		Device furnace = device(60, 64, 60);
		assertNull(furnace.getGrid());
		assertTrue(run("use 60 64 60", "close").contains("1: RED_CONCRETE x 1 \"No Power\""));

		place("Power Pylon", 62, 64, 60);
		placeFueledGenerator(64, 64, 60);
		run("wait 3");
		assertTrue(furnace.isPowered());
		// The furnace drew 16 in the grid's last consumer tally.
		assertEquals(16, furnace.getGrid().getLastConsumers().get(furnace));
		assertTrue(run("use 60 64 60", "close").contains("1: GREEN_CONCRETE x 1 \"Smelting\""));
	}

	@Test
	void powerBreakerCutsItsDevicesAboveTheThreshold() {
		place("Electric Furnace", 80, 64, 80);
		run("/give Player RAW_IRON 4", "use 80 64 80", "click 30", "click 0", "close");
		place("Power Pylon", 82, 64, 80);
		placeFueledGenerator(84, 64, 80);
		place("Power Breaker", 82, 64, 82);
		run("use 82 64 82", "click 11");
		// The threshold is 10, below the furnace's draw of 16, so connecting the furnace makes the
		// breaker trip.
		assertTrue(run("10").contains("Threshold has been updated!"));
		run("close", "use 82 64 82", "click 15");
		assertTrue(run("use 80 64 80").contains("Receiver has been connected!"));
		run("wait 4");
		assertEquals(PoweredState.OFF_BREAKER, device(82, 64, 82).getPoweredState());
		assertEquals(PoweredState.OFF_BREAKER, device(80, 64, 80).getPoweredState());
		// With its only consumer cut off, the grid's last consumption is 0.
		assertEquals(0, device(82, 64, 80).getGrid().getLastConsume());
	}

	@Test
	void overdriverSpeedsUpTheDeviceInFrontWhilePowered() {
		place("Power Substation", 120, 64, 122);
		placeFueledGenerator(124, 64, 122);
		// The overdriver sits one block north of the substation and faces south, so the substation
		// is the device in front.
		place("Overdriver", 120, 64, 121, "SOUTH");
		run("wait 2");
		Device substation = device(120, 64, 122);
		assertEquals(1, substation.getEffectiveDrive());
		int before = substation.getCurrentTimer();
		server.tick(20);
		int after = substation.getCurrentTimer();
		// Twenty ticks with a drive of 1 take 2 off the timer, unless the timer reset to its
		// action value during the window.
		assertTrue(before - after == 2 || after == substation.getActionTimer(), before + " -> " + after);
		run("break 120 64 121");
		// Breaking the overdriver clears the substation's overdrive to 0.
		assertEquals(0, substation.getOverDrive());
	}

	@Test
	void petroleumEngineShowsItsPetrolAndPollutionGeneratorPollutes() {
		place("Power Pylon", 140, 64, 140);
		place("Petroleum Engine", 142, 64, 142);
		// The player is moved close and the UI kept open through the wait before it is read.
		run("tp 142 64 145", "use 142 64 142", "wait 2", "close");
		String ui = run("use 142 64 142", "close");
		assertTrue(ui.contains("2: GLASS x 1 \" Stored Petroleum\"") && ui.contains("Petroleum: 0/100"), ui);
		// With no petroleum the engine does not appear among the grid's generators.
		assertEquals(0, device(142, 64, 142).getGrid().getLastGenerators().size());

		int before = SuperChunk.getSuperChunk(block(146, 64, 140).getLocation()).getPollution();
		place("Pollution Generator", 146, 64, 140);
		// The player is moved away after the wait so the pollution is read with the player gone.
		run("wait 3", "tp 0.5 64 0.5");
		assertTrue(SuperChunk.getSuperChunk(block(146, 64, 140).getLocation()).getPollution() > before);
	}

	@Test
	void devicesTheirStateGridAndBlocksComeBackAfterARestart() {
		place("Power Substation", 160, 64, 160);
		place("Battery", 175, 64, 160);
		run("wait 1", "use 160 64 160", "click 13", "20", "close");
		place("CHEST", 160, 64, 164);
		// The cobblestone is placed in chest slot 3 by clicks, which is the slot read back after
		// the restart.
		run("/give Player COBBLESTONE 7", "use 160 64 164", "click 54", "click 3", "close");
		run("wait 2");
		assertSame(device(160, 64, 160).getGrid(), device(175, 64, 160).getGrid());

		restart();
		// The blocks are checked right after the restart, before the wait that restores the device
		// objects.
		assertEquals(Material.OBSERVER, block(160, 64, 160).getType());
		assertEquals(Material.LODESTONE, block(175, 64, 160).getType());
		ItemStack kept = ((Container) block(160, 64, 164).getState()).getInventory().getItem(3);
		assertEquals(Material.COBBLESTONE, kept.getType());
		assertEquals(7, kept.getAmount());
		run("wait 2");
		Device substation = device(160, 64, 160);
		assertInstanceOf(PowerSubstation.class, substation);
		assertInstanceOf(Battery2.class, device(175, 64, 160));
		assertEquals(20, substation.getGridRange());
		assertNotNull(substation.getGrid());
		assertSame(substation.getGrid(), device(175, 64, 160).getGrid());
		assertTrue(run("use 160 64 160", "close").contains("Configured Range: 20"));
	}

	@Test
	void concreteAndAPoweredExoskeletonSpeedThePlayerUp() {
		place("WHITE_CONCRETE", 180, 64, 180);
		run("tp 180.5 65 180.5", "wait 2");
		double onConcrete = server.getPlayer().getAttribute(Attribute.MOVEMENT_SPEED).getValue();
		// Standing on concrete gives a movement speed of exactly 0.12.
		assertEquals(0.12, onConcrete, 1e-9);

		place("Power Pylon", 182, 64, 182);
		placeFueledGenerator(184, 64, 182);
		server.getPlayer().getInventory().clear();
		run("/mt give Player Exoskeleton 1", "hold 0");
		// Using the block below with the chestplate held puts it on.
		assertTrue(run("use 181 63 181").contains("[wearing] IRON_CHESTPLATE"));
		run("wait 3");
		// With the pylon grid powered, the exoskeleton raises the speed to 0.15.
		assertEquals(0.15, server.getPlayer().getAttribute(Attribute.MOVEMENT_SPEED).getValue(), 1e-9);
		run("tp 0.5 64 0.5", "wait 2");
		// The chestplate is removed so later tests start from the player's base speed.
		server.getPlayer().getEquipment().setChestplate(null);
	}

	@Test
	void gridJoinsDevicesInRangeOnlyAndBatteriesCoverAShortfall() {
		place("Power Pylon", 200, 64, 200);
		// The furnaces at x 211 and x 209 are 11 and 9 blocks from the pylon, and only the nearer
		// one joins its grid.
		place("Electric Furnace", 211, 64, 200);
		place("Electric Furnace", 209, 64, 200);
		place("Battery", 200, 64, 202);
		placeFueledGenerator(198, 64, 200);
		run("wait 3");
		PowerGrid grid = device(200, 64, 200).getGrid();
		assertNull(device(211, 64, 200).getGrid());
		assertSame(grid, device(209, 64, 200).getGrid());
		Battery2 battery = (Battery2) device(200, 64, 202);
		assertTrue(battery.getStoredPower() > 0);

		// Without its generator the grid runs on the battery; the idle furnace still has power.
		run("break 198 64 200", "wait 2");
		// Stored power is read after the generator has been removed, so the next drop comes from
		// the battery covering the grid.
		int stored = battery.getStoredPower();
		run("wait 2");
		assertTrue(battery.getStoredPower() < stored);
		assertTrue(device(209, 64, 200).isPowered());
	}

	@Test
	void devicesOfOfflinePlayersStopWhenTheConfigSaysSo() {
		place("Pollution Generator", 1040, 64, 1040);
		// A random placer ID belongs to no online player, so the device's owner counts as offline.
		device(1040, 64, 1040).setPlacerUUID(java.util.UUID.randomUUID());
		SuperChunk cell = SuperChunk.getSuperChunk(block(1040, 64, 1040).getLocation());
		MineMain.getPlugin().getConfig().set("Disable Devices When Offline", true);
		// Six hundred seconds passes the 10-minute check. removepoll then clears existing
		// pollution, so any pollution found after the wait would be new.
		run("wait 600", "/mt removepoll", "wait 5");
		assertEquals(0, cell.getPollution(), "the offline player's device stopped at the 10 minute check");
		MineMain.getPlugin().getConfig().set("Disable Devices When Offline", false);
		run("wait 600");
		assertTrue(cell.getPollution() > 0, "with the setting off it runs again");
	}
}
