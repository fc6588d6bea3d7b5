/*
 * End-to-end tests of the plug-in's transport devices. Each test sends scripted commands through
 * run and searches the returned text for chat messages and "[moved] world x y z" entries, then
 * reads device inventories back through Device.getDevice. Each test works at its own x position.
 * The helpers build on one another: give empties the inventory and holds the item in hotbar slot
 * 0, place and putIn start from give, and power sets up a coal-fed generator with a pylon that
 * most tests call first.
 */
package com.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Transport.LogisticBot;
import com.MT.xxxtrigger50xxx.Devices.Transport.RequesterChest;

/**
 * Transport: logistic robots, item and human teleporters, elevators and the rocket silo, through
 * the console as the start enables them.
 */
class TransportTest extends ServerTest {

	/** Gives an item (plug-in item, or vanilla when upper case) into the emptied hotbar slot 0 and holds it. */
	private static void give(String item, int amount) {
		server.getPlayer().getInventory().clear();
		// A name equal to its own upper case, such as COAL_BLOCK, goes to the vanilla /give; "Wire
		// Tool" has lower-case letters and goes to /mt give. Clearing first puts the new stack in
		// hotbar slot 0, which "hold 0" then selects.
		run((item.equals(item.toUpperCase()) ? "/give Player " : "/mt give Player ") + item + " " + amount, "hold 0");
	}

	private static void place(String device, String at) {
		give(device, 1);
		run("place " + at, "wait 1");
	}

	/** Gives the item and shift-clicks it from hotbar slot 0 into the device's 27-slot window (left open). */
	private static String putIn(String at, String item, int amount) {
		give(item, amount);
		// In a 27-slot window the player's main inventory follows as slots 27 to 53, so 54 is
		// hotbar slot 0, where give put the item.
		return run("use " + at, "click 54 shift");
	}

	/** A coal-fed combustion generator at x y z and a pylon two blocks east. */
	private static void power(int x, int y, int z) {
		place("Combustion Generator", x + " " + y + " " + z);
		give("COAL_BLOCK", 64);
		run("use " + x + " " + y + " " + z, "click 30", "click 1", "close");
		place("Power Pylon Mk2", (x + 2) + " " + y + " " + z);
	}

	private static Location at(double x, double y, double z) {
		return new Location(Bukkit.getWorld("world"), x, y, z);
	}

	private static Device device(int x, int y, int z) {
		return Device.getDevice(at(x, y, z));
	}

	/**
	 * Sums matching stacks from fromSlot to toSlot, both inclusive, and skips empty slots; the
	 * tests use 0 to 8 for a device's first row and 18 to 26 for its third.
	 */
	private static int count(int x, int y, int z, Material material, int fromSlot, int toSlot) {
		int n = 0;
		for (int i = fromSlot; i <= toSlot; i++) {
			ItemStack stack = device(x, y, z).getInventory().getItem(i);
			if (stack != null && stack.getType() == material) n += stack.getAmount();
		}
		return n;
	}

	/** Sets the channel of the device at x y z through its info item and the chat prompt. */
	private static String channel(String at, int channel) {
		// Slot 13 must answer with the chat prompt before the number is sent as a chat line.
		assertTrue(run("use " + at, "click 13").contains("Enter the new channel number in chat now!"));
		return run("" + channel, "close");
	}

	private static long rocketBodyParts() {
		// Counts live white-concrete block displays; the launch test expects 4 right after launch
		// and 0 once the rocket has gone.
		return server.getWorld("world").getEntities().stream()
				.filter(e -> e instanceof BlockDisplay && !e.isDead() && ((BlockDisplay) e).getBlock().getMaterial() == Material.WHITE_CONCRETE).count();
	}

	@Test
	void logisticRobotsCarryRequestedItemsOnTheirChannel() {
		run("tp 1010.5 64 0.5");
		power(1010, 64, 2);
		place("Roboport", "1012 64 4");
		place("Provider Chest", "1010 64 5");
		place("Requester Chest", "1015 64 5");
		putIn("1012 64 4", "Logistic Robot", 2);
		run("close");
		assertTrue(channel("1012 64 4", 3).contains("Channel: 3"));
		putIn("1010 64 5", "COBBLESTONE", 16);
		run("close");
		channel("1010 64 5", 3);
		putIn("1015 64 5", "COBBLESTONE", 4);
		run("close");
		channel("1015 64 5", 3);
		// A flying robot is seen again when the player comes back.
		run("wait 2", "tp 1200.5 64 0.5", "wait 2", "tp 1010.5 64 0.5", "wait 1");
		// The newest entry of the static LogisticBot.bots list is taken as a robot of this test.
		LogisticBot bot = LogisticBot.bots.get(LogisticBot.bots.size() - 1);
		assertTrue(bot.visualEntity != null && !bot.visualEntity.isDead());
		run("wait 15");
		// The requester's input row asks for 4; the robots bring them into its output row.
		assertEquals(4, count(1015, 64, 5, Material.COBBLESTONE, 18, 26));
		// The provider started with 16, so 16 - 4 = 12 stay in its first row.
		assertEquals(12, count(1010, 64, 5, Material.COBBLESTONE, 0, 8));

		// Taken out, the 4 are asked for again; a robot whose provider is broken goes home and the request stays open.
		run("use 1015 64 5", "click 18 shift", "close", "wait 2");
		bot = LogisticBot.bots.get(LogisticBot.bots.size() - 1);
		run("break 1010 64 5", "wait 15");
		assertTrue(bot.isRemoved());
		// The renewed request still shows as an open request of 4.
		assertTrue(((RequesterChest) device(1015, 64, 5)).getOpenRequests().containsValue(4));
	}

	@Test
	void itemTeleporterSendsItsInputsToTheLinkedOneForPower() {
		run("tp 1130.5 64 0.5");
		power(1130, 64, 2);
		place("Item Teleporter", "1130 64 6");
		place("Item Teleporter", "1136 64 4");
		give("Wire Tool", 1);
		assertTrue(run("use 1130 64 6", "wait 1").contains("You have selected this item teleporter"));
		assertTrue(run("use 1136 64 4", "wait 1").contains("You have linked the item teleporters!"));
		putIn("1130 64 6", "COBBLESTONE", 5);
		run("close", "wait 3");
		// One item per second, for half the 8 blocks' distance in power.
		assertTrue(run("use 1130 64 6").contains("Teleport Power: 4"));
		run("close");
		int moved = count(1136, 64, 4, Material.COBBLESTONE, 18, 26);
		// About 3 seconds at one item a second: 2 to 4 leaves room for timing, and whatever moved
		// is missing from the sender's first row, so the total stays 5.
		assertTrue(moved >= 2 && moved <= 4, "moved " + moved);
		assertEquals(5 - moved, count(1130, 64, 6, Material.COBBLESTONE, 0, 8));
	}

	@Test
	void humanTeleporterLinksTwoPadsAndTeleportsForThePrice() {
		run("tp 1250.5 64 0.5");
		power(1250, 64, 2);
		place("Human Teleporter", "1250 64 6");
		place("Human Teleporter", "1256 64 4");
		give("Wire Tool", 1);
		assertTrue(run("use 1250 64 6", "wait 1").contains("You have selected this teleporter"));
		assertTrue(run("use 1256 64 4", "wait 2").contains("You have linked the teleporters!"));
		// Without the Wire Tool the next uses no longer select or link.
		server.getPlayer().getInventory().clear();
		// While sneaking, the use shows the window with the power (8 blocks again, as 6 + 2)
		// instead of teleporting; the second sneak ends it.
		assertTrue(run("sneak", "use 1250 64 6").contains("Teleport Power: 4"));
		run("close", "sneak", "wait 1");
		// The player lands at the centre of the linked pad, one block up: 1256 + 0.5, 64 + 1, 4 +
		// 0.5.
		assertTrue(run("use 1250 64 6").contains("[moved] world 1256.5 65.0 4.5"));
		Location now = server.getPlayer().getLocation();
		assertEquals("1256.5 65.0 4.5", now.getX() + " " + now.getY() + " " + now.getZ());
	}

	@Test
	void elevatorMovesThePlayerUpAndDown() {
		run("tp 1370.5 64 0.5");
		power(1370, 64, 2);
		place("Elevator", "1372 64 4");
		place("Elevator", "1372 68 4");
		run("tp 1372.5 65 4.5 0 -30", "wait 2");
		// Looking up at pitch -30, the swap goes to the elevator 4 blocks above and lands at 68 +
		// 1; at pitch 30 it goes back down to 65.
		assertTrue(run("swap").contains("[moved] world 1372.5 69.0 4.5"));
		run("wait 1");
		assertTrue(run("tp 1372.5 69 4.5 0 30", "swap").contains("[moved] world 1372.5 65.0 4.5"));
		assertEquals(65, server.getPlayer().getLocation().getY());
	}

	@Test
	void rocketSiloLaunchesTheCargoToThePadWithHeat() {
		run("tp 1490.5 64 0.5");
		power(1490, 64, 2);
		place("Battery", "1494 64 2");
		place("Rocket Silo", "1492 64 6");
		place("Cargo Pad", "1500 64 14");
		run("use 1500 64 14", "click 4", "Rocket Base");
		run("close", "wait 5");
		putIn("1492 64 6", "Hydrogen Canister", 10);
		give("COBBLESTONE", 5);
		// The window putIn left open is still the silo's, so this adds the 5 cobblestone as cargo
		// beside the canisters.
		run("click 54 shift");
		String target = "";
		// Slot 15 steps through the target pads; up to 10 clicks are tried until Rocket Base is
		// selected.
		for (int i = 0; i < 10 && !target.contains(">> Rocket Base"); i++) target = run("click 15");
		assertTrue(target.contains(">> Rocket Base"), target);
		assertTrue(run("click 11").contains("Rocket launched to Rocket Base!"));
		assertEquals(4, rocketBodyParts());
		assertTrue(run("wait 2").contains("This area is to hot!"));
		run("tp 1490.5 64 -30.5", "wait 12");
		server.getPlayer().setHealth(20);
		server.getPlayer().setFireTicks(0);
		// The rocket has left: displays gone, the cargo is on the pad, the canisters are empty, the ground is scorched.
		assertEquals(0, rocketBodyParts());
		// Cargo is counted over pad slots 9 to 26, its second and third rows.
		assertEquals(5, count(1500, 64, 14, Material.COBBLESTONE, 9, 26));
		assertEquals(0, count(1492, 64, 6, Material.COBBLESTONE, 0, 8));
		assertEquals(Material.GRAY_DYE, device(1492, 64, 6).getInventory().getItem(18).getType());
		assertEquals(Material.COARSE_DIRT, at(1494, 63, 6).getBlock().getType());
	}

	@Test
	void elevatorNeedsPowerAndClassicMovesOnlyWhenAllowed() {
		run("tp 1610.5 64 0.5");
		place("Elevator", "1612 64 24");
		place("Elevator", "1612 68 24");
		run("tp 1612.5 65 24.5 0 -30", "wait 2");
		String unpowered = run("swap");
		assertTrue(unpowered.contains("This elevator is not powered."), unpowered);
		power(1610, 64, 22);
		run("tp 1612.5 65 24.5 0 -30", "wait 2");
		// Off by default: jumping does nothing.
		assertFalse(run("tp 1612.5 65.5 24.5", "wait 1").contains("[moved]"));
		// The setting is changed on the running plug-in's config; finally puts it back to false so
		// later tests see the default.
		MineMain.getPlugin().getConfig().set("Allow Classic Elevators", true);
		try {
			assertTrue(run("tp 1612.5 65 24.5", "tp 1612.5 65.5 24.5").contains("[moved] world 1612.5 69.0 24.5"));
			run("wait 1");
			assertTrue(run("sneak").contains("[moved] world 1612.5 65.0 24.5"));
			run("sneak");
		} finally {
			MineMain.getPlugin().getConfig().set("Allow Classic Elevators", false);
		}
	}

	@Test
	void teleportersRefuseFarOrUnlinkedTargetsAndKeepLinksOverARestart() {
		run("tp 1730.5 64 0.5");
		power(1730, 64, 2);
		place("Item Teleporter", "1730 64 6");
		place("Item Teleporter", "1770 64 6");
		give("Wire Tool", 1);
		run("use 1730 64 6", "wait 1");
		// 1770 - 1730 = 40 blocks, over the limit of 32, so the link is refused.
		assertTrue(run("use 1770 64 6", "wait 1").contains("this teleporter is 40 blocks away, it needs to be within 32 blocks"));
		server.getPlayer().getInventory().clear();
		assertTrue(run("use 1730 64 6", "close", "wait 1").contains("No set teleporter"));

		place("Human Teleporter", "1733 64 5");
		place("Human Teleporter", "1735 64 3");
		server.getPlayer().getInventory().clear();
		// Not linked: the use opens its window instead of teleporting.
		String unlinked = run("use 1733 64 5");
		assertTrue(unlinked.contains("Status: No attached teleporter") && !unlinked.contains("[moved]"), unlinked);
		run("close");
		give("Wire Tool", 1);
		run("use 1733 64 5", "wait 1", "use 1735 64 3", "wait 1");
		// After restart() and a wait, the teleport to 1735.5 65.0 3.5 shows that the link
		// survived.
		restart();
		run("wait 2");
		server.getPlayer().getInventory().clear();
		assertTrue(run("use 1733 64 5").contains("[moved] world 1735.5 65.0 3.5"));
	}

	@Test
	void rocketSiloRefusesWithoutPadFuelOrCargo() {
		run("tp 1850.5 64 40.5");
		power(1850, 64, 42);
		place("Battery", "1854 64 42");
		place("Rocket Silo", "1852 64 46");
		run("wait 3");
		run("use 1852 64 46");
		// Cycling the target past the last pad goes back to none.
		String target = "";
		for (int i = 0; i < 20 && !target.contains(">> None"); i++) target = run("click 15");
		assertTrue(run("click 11").contains("Select a target cargo pad first."));
		run("close");
		place("Cargo Pad", "1860 64 50");
		run("use 1860 64 50", "click 4", "Silo Pad", "close", "wait 3");
		// putIn leaves the silo window open, so the clicks below go to it; with cargo but no
		// canisters, the fuel check fails next.
		putIn("1852 64 46", "COBBLESTONE", 5);
		for (int i = 0; i < 20 && !target.contains(">> Silo Pad"); i++) target = run("click 15");
		assertTrue(run("click 11").contains("A launch needs 10 hydrogen canisters."));
		// Shift-clicking slot 0 takes the cobblestone back out, so once the canisters are in, only
		// the cargo check remains.
		run("click 0 shift");
		give("Hydrogen Canister", 10);
		run("click 54 shift");
		assertTrue(run("click 11").contains("There is no cargo to launch."));
		run("close");
	}
}
