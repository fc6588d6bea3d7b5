/*
 * Integration tests for the plug-in's movers, belts and lifts, driven as console lines through the
 * inherited run helper and checked by reading container contents, belt lanes, entity drops and
 * player attributes. Each scene is built by place, which clears the player's inventory, gives an
 * item, holds hotbar slot 0 and places it at each position, failing at once if a placement does
 * not print "[placed]". inv, count, onBelts and dropped read the results back. Each test works at
 * its own coordinates in the one shared world, and elapsed game time is set with "wait".
 */
package com.MT;

import static org.junit.jupiter.api.Assertions.*;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Container;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.minecart.StorageMinecart;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.Devices.Belt;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Devices.Lift;
import com.MT.xxxtrigger50xxx.Devices.Mover;
import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;

public class MoverTest extends ServerTest {

	private static World world() {
		// Looks the world up by name, unlike PowerTest, which takes it from the player.
		return server.getWorld("world");
	}

	private static Location loc(int x, int y, int z) {
		return new Location(world(), x, y, z);
	}

	/** Empties the player's inventory, gives with the command and places the held item at each "x y z [face]". */
	private static void place(String give, String... places) {
		// Clearing first makes the given item the one in slot 0, so "hold 0" cannot pick up
		// something left over from an earlier call.
		server.getPlayer().getInventory().clear();
		run(give, "hold 0");
		// The position string is the failure message, so a failed assertion names the placement
		// that did not happen.
		for (String at : places) assertTrue(run("place " + at).contains("[placed]"), at);
	}

	private static Inventory inv(int x, int y, int z) {
		// The cast throws if the block is not a container, for example when an earlier placement
		// left air there.
		return ((Container) world().getBlockAt(x, y, z).getState()).getInventory();
	}

	private static int count(Inventory inv, Material type) {
		int n = 0;
		// Empty slots are skipped and amounts are summed across stacks, so 10 ingots count as 10
		// whether they sit in one stack or in several.
		for (ItemStack stack : inv.getContents()) if (stack != null && stack.getType() == type) n += stack.getAmount();
		return n;
	}

	/** Items on the belts at x from..to (y 64, row z): {left, right}. */
	private static int[] onBelts(int from, int to, int z) {
		// This counts belts, not items: each belt adds at most 1 per lane, so three belts that all
		// hold a left stack give {3, 0}.
		int[] n = new int[2];
		for (int x = from; x <= to; x++) {
			Belt belt = Belt.getBelt(loc(x, 64, z));
			// A missing belt fails with its x instead of throwing a NullPointerException on the
			// next line.
			assertNotNull(belt, "belt at " + x);
			if (belt.getLeftStackREADONLY() != null) n[0]++;
			if (belt.getRightStackREADONLY() != null) n[1]++;
		}
		return n;
	}

	@Test
	void moverCarriesChestToChestOneItemPerSecond() {
		place("/give Player CHEST 2", "2 64 20", "4 64 20");
		inv(2, 64, 20).addItem(new ItemStack(Material.IRON_INGOT, 10));
		place("/mt give Player Mover 1", "3 64 20 EAST");
		assertTrue(Mover.isMover(loc(3, 64, 20)));
		run("wait 3");
		int moved = count(inv(4, 64, 20), Material.IRON_INGOT);
		// Three seconds at one item per second should move 3, but the window can start or end
		// between transfers, so 2 to 4 is accepted.
		assertTrue(moved >= 2 && moved <= 4, "moved " + moved);
		// Every ingot must be in one chest or the other, so none was lost or duplicated.
		assertEquals(10, moved + count(inv(2, 64, 20), Material.IRON_INGOT));
		// A plain dropper is no mover.
		place("/give Player DROPPER 1", "3 64 22 EAST");
		assertFalse(Mover.isMover(loc(3, 64, 22)));
	}

	@Test
	void moverStopsFillingAChestMinecartThatIsGone() {
		place("/give Player CHEST 1", "2 64 25");
		inv(2, 64, 25).addItem(new ItemStack(Material.IRON_INGOT, 10));
		place("/give Player RAIL 1", "4 64 25");
		// The cart is spawned at the centre of the rail block east of the mover, so it is the
		// mover's target.
		StorageMinecart cart = world().spawn(new Location(world(), 4.5, 64, 25.5), StorageMinecart.class);
		place("/mt give Player Mover 1", "3 64 25 EAST");
		run("wait 3");
		assertTrue(count(cart.getInventory(), Material.IRON_INGOT) > 0);
		// After the cart is removed, the source chest count must stay fixed, which shows the mover
		// no longer pushes items into the removed cart's inventory.
		cart.remove();
		int left = count(inv(2, 64, 25), Material.IRON_INGOT);
		run("wait 3");
		assertEquals(left, count(inv(2, 64, 25), Material.IRON_INGOT));
	}

	@Test
	void moversFeedADevicesInputAndEmptyItsOutput() {
		place("/mt give Player Crude Assembler 1", "60 64 80");
		Inventory assembler = Device.getDevice(loc(60, 64, 80)).getInventory();
		// The test uses slot 15 as the assembler's output, which the second mover should empty
		// into the chest at x 62.
		assembler.setItem(15, new ItemStack(Material.DIAMOND, 2));
		place("/give Player CHEST 2", "58 64 80", "62 64 80");
		inv(58, 64, 80).addItem(new ItemStack(Material.STICK, 3));
		// The mover at x 59 feeds sticks from the chest at x 58 into the assembler, and the one at
		// x 61 pulls from the assembler into the chest at x 62.
		place("/mt give Player Mover 2", "59 64 80 EAST", "61 64 80 EAST");
		run("wait 4");
		assertEquals(2, count(inv(62, 64, 80), Material.DIAMOND));
		// No sticks in the output chest shows that the second mover takes only from the output,
		// not from the grid the first one filled.
		assertEquals(0, count(inv(62, 64, 80), Material.STICK));
		int inGrid = 0;
		// The nine grid slots are three runs of three, each run nine slots after the last; every
		// stick found there is summed and must equal the 3 supplied.
		for (int slot : new int[] {0, 1, 2, 9, 10, 11, 18, 19, 20})
			if (assembler.getItem(slot) != null && assembler.getItem(slot).getType() == Material.STICK) inGrid += assembler.getItem(slot).getAmount();
		assertEquals(3, inGrid);
	}

	@Test
	void overdriverMakesTheMoverFaster() {
		place("/mt give Player Combustion Generator 1", "6 64 32");
		inv(6, 64, 32).setItem(1, new ItemStack(Material.COAL, 16));
		// The pylon links the fuelled generator's power to the overdriver placed beside the mover.
		place("/mt give Player Power Pylon Mk2 1", "5 64 31");
		place("/give Player CHEST 2", "2 64 28", "4 64 28");
		inv(2, 64, 28).addItem(new ItemStack(Material.IRON_INGOT, 64));
		place("/mt give Player Mover 1", "3 64 28 EAST");
		place("/mt give Player Overdriver 1", "3 64 29 NORTH");
		// The first 3 seconds are left out of the count so the measurement starts only once the
		// grid is powered.
		run("wait 3");
		int before = count(inv(4, 64, 28), Material.IRON_INGOT);
		run("wait 5");
		int moved = count(inv(4, 64, 28), Material.IRON_INGOT) - before;
		assertEquals(1, Mover.getMover(loc(3, 64, 28)).getEffectiveDrive());
		// At least 9 in 5 seconds is almost twice the plain rate of about 1 per second checked in
		// the first test.
		assertTrue(moved >= 9, "moved in 5 s: " + moved);
	}

	@Test
	void beltCarriesItemsAroundACornerToAGrabber() {
		place("/give Player CHEST 2", "9 64 40", "13 64 43");
		inv(9, 64, 40).addItem(new ItemStack(Material.IRON_INGOT, 6));
		// Motor facing east, a carpet line east then south, and a grabber at its end.
		place("/mt give Player Mover 2", "10 64 40 EAST", "13 64 42 SOUTH");
		// The repeater on top of the mover at the chest makes it the belt's motor.
		place("/give Player REPEATER 1", "10 65 40");
		place("/give Player WHITE_CARPET 4", "11 64 40", "12 64 40", "13 64 40", "13 64 41");
		// 12 seconds gives the 6 ingots time to cross four belts and the corner before all are
		// counted in the far chest.
		run("wait 12");
		assertEquals(6, count(inv(13, 64, 43), Material.IRON_INGOT));
		assertEquals(0, count(inv(9, 64, 40), Material.IRON_INGOT));
	}

	@Test
	void repeaterDelayPicksTheLane() {
		// Three motors: the repeater used 0, 1 and 2 times (delay 1 alternate, 2 left, 3 right).
		place("/give Player CHEST 3", "9 64 50", "9 64 52", "9 64 54");
		place("/mt give Player Mover 3", "10 64 50 EAST", "10 64 52 EAST", "10 64 54 EAST");
		place("/give Player REPEATER 3", "10 65 50", "10 65 52", "10 65 54");
		place("/give Player WHITE_CARPET 9", "11 64 50", "12 64 50", "13 64 50", "11 64 52", "12 64 52", "13 64 52", "11 64 54", "12 64 54", "13 64 54");
		// The running motors see the new delay.
		run("wait 2");
		// Each use steps the delay up by one: the motor at z 52 is used once, to delay 2, and the
		// one at z 54 twice, to delay 3. Only the last output is checked for delay 3.
		assertTrue(run("use 10 65 52", "use 10 65 54", "use 10 65 54").contains("[repeater] delay 3"));
		for (int z = 50; z <= 54; z += 2) inv(9, 64, z).addItem(new ItemStack(Material.IRON_INGOT, 10));
		run("wait 8");
		// Alternate mode fills both lanes of all three belts. Left-only and right-only leave the
		// other lane empty.
		assertArrayEquals(new int[] {3, 3}, onBelts(11, 13, 50));
		assertArrayEquals(new int[] {3, 0}, onBelts(11, 13, 52));
		assertArrayEquals(new int[] {0, 3}, onBelts(11, 13, 54));
		assertEquals(Mover.MotorType.RIGHT, Mover.getMover(loc(10, 64, 54)).getMotorType());
	}

	@Test
	void motorlessMoverInLineWaitsForTheRightLane() {
		// A right-lane motor fills the line east then south; a motorless mover feeds its corner in line.
		place("/give Player CHEST 2", "69 64 90", "72 64 88");
		place("/mt give Player Mover 2", "70 64 90 EAST", "72 64 89 SOUTH");
		place("/give Player REPEATER 1", "70 65 90");
		// Two uses set the delay to 3, which makes this motor right-lane, as in
		// repeaterDelayPicksTheLane.
		run("use 70 65 90", "use 70 65 90");
		place("/give Player WHITE_CARPET 3", "71 64 90", "72 64 90", "72 64 91");
		inv(69, 64, 90).addItem(new ItemStack(Material.IRON_INGOT, 8));
		inv(72, 64, 88).addItem(new ItemStack(Material.GOLD_INGOT, 8));
		run("wait 20");
		// Gold still in its chest plus gold on right lanes must total all 8, and no belt may hold
		// anything in the left lane. This shows the motorless mover only fed the corner's right
		// lane.
		int gold = count(inv(72, 64, 88), Material.GOLD_INGOT);
		for (Location at : new Location[] {loc(71, 64, 90), loc(72, 64, 90), loc(72, 64, 91)}) {
			ItemStack right = Belt.getBelt(at).getRightStackREADONLY();
			if (right != null && right.getType() == Material.GOLD_INGOT) gold++;
			assertNull(Belt.getBelt(at).getLeftStackREADONLY());
		}
		assertEquals(8, gold);
	}

	@Test
	void moversRespectWhatContainersAccept() {
		// A furnace takes coal as fuel and raw iron to smelt, but not diamonds.
		place("/give Player CHEST 1", "30 64 30");
		inv(30, 64, 30).addItem(new ItemStack(Material.DIAMOND, 2), new ItemStack(Material.COAL, 2), new ItemStack(Material.RAW_IRON, 1));
		place("/give Player FURNACE 1", "32 64 30");
		place("/mt give Player Mover 1", "31 64 30 EAST");
		run("wait 5");
		Inventory furnace = inv(32, 64, 30);
		assertEquals(2, count(inv(30, 64, 30), Material.DIAMOND));
		// Coal and raw iron both left the chest, while both diamonds stayed.
		assertEquals(0, count(inv(30, 64, 30), Material.COAL) + count(inv(30, 64, 30), Material.RAW_IRON));
		assertEquals(0, count(furnace, Material.DIAMOND));
		// In a furnace inventory slot 1 is fuel and slot 0 is the item to smelt, so coal may only
		// be in slot 1 and raw iron only in slot 0.
		assertTrue(furnace.getItem(1) == null || furnace.getItem(1).getType() == Material.COAL);
		assertTrue(furnace.getItem(0) == null || furnace.getItem(0).getType() == Material.RAW_IRON);

		// A full chest takes nothing more.
		place("/give Player CHEST 2", "30 64 34", "32 64 34");
		inv(30, 64, 34).addItem(new ItemStack(Material.STONE, 5));
		// All 27 slots of the single chest are filled with full dirt stacks, so it has no room
		// left for stone.
		for (int i = 0; i < 27; i++) inv(32, 64, 34).setItem(i, new ItemStack(Material.DIRT, 64));
		place("/mt give Player Mover 1", "31 64 34 EAST");
		run("wait 3");
		assertEquals(5, count(inv(30, 64, 34), Material.STONE));

		// A filter in the mover lets only its items through.
		place("/give Player CHEST 2", "30 64 38", "32 64 38");
		inv(30, 64, 38).addItem(new ItemStack(Material.STONE, 3), new ItemStack(Material.COBBLESTONE, 3));
		place("/mt give Player Mover 1", "31 64 38 EAST");
		// Clearing here means the one cobblestone is the only item the player holds when the
		// mover's inventory opens.
		server.getPlayer().getInventory().clear();
		run("/give Player COBBLESTONE 1", "hold 0");
		assertTrue(run("use 31 64 38").contains("[inventory opened]"));
		// The clicks move the cobblestone into the mover as its filter, and the inventory is
		// closed before the wait so the filter applies.
		run("click 36", "click 0", "close", "wait 5");
		assertEquals(3, count(inv(32, 64, 38), Material.COBBLESTONE));
		assertEquals(0, count(inv(32, 64, 38), Material.STONE));
	}

	@Test
	void cachingMoverTakesOnlyEmptyBucketsFromAFurnacesFuelSlot() {
		MineMain.getPlugin().getConfig().set("Use Mover Caching", true);
		// The finally block turns caching back off even if an assertion fails, so later tests in
		// this class run without it.
		try {
			place("/give Player FURNACE 1", "30 64 42");
			inv(30, 64, 42).setItem(1, new ItemStack(Material.BUCKET));
			place("/give Player CHEST 1", "32 64 42");
			place("/mt give Player Mover 1", "31 64 42 EAST");
			run("wait 2");
			// An empty bucket in the fuel slot is taken out.
			assertEquals(1, count(inv(32, 64, 42), Material.BUCKET));
			inv(30, 64, 42).setItem(1, new ItemStack(Material.COAL, 4));
			run("wait 3");
			// Coal in the same slot is left there, so the cached mover pulls only empty buckets
			// from the fuel slot.
			assertEquals(0, count(inv(32, 64, 42), Material.COAL));
		} finally {
			MineMain.getPlugin().getConfig().set("Use Mover Caching", false);
		}
	}

	@Test
	void beltAndLiftContentsSurviveARestart() {
		place("/give Player CHEST 2", "40 64 60", "46 64 60");
		inv(40, 64, 60).addItem(new ItemStack(Material.IRON_INGOT, 4));
		inv(46, 64, 60).addItem(new ItemStack(Material.GOLD_INGOT, 2));
		place("/mt give Player Mover 2", "41 64 60 EAST", "46 65 60 UP");
		place("/give Player REPEATER 1", "41 65 60");
		place("/give Player WHITE_CARPET 2", "42 64 60", "43 64 60");
		place("/give Player OAK_FENCE 2", "46 66 60", "46 67 60");
		run("wait 6");
		// Each of the two belts holds a stack in both lanes before the restart.
		assertArrayEquals(new int[] {2, 2}, onBelts(42, 43, 60));
		Lift top = Lift.getLift(loc(46, 67, 60));
		assertTrue(top.getLeftStack() != null || top.getRightStack() != null);
		// The restart saves and reloads from the same folder, so anything read afterwards was
		// restored from disk.
		restart();
		run("wait 2");
		assertArrayEquals(new int[] {2, 2}, onBelts(42, 43, 60));
		// The chest is still empty, so the restored belt items were not put back into the source.
		assertEquals(0, count(inv(40, 64, 60), Material.IRON_INGOT));
		Lift lift = Lift.getLift(loc(46, 67, 60));
		Lift low = Lift.getLift(loc(46, 66, 60));
		int gold = 0;
		for (Lift l : new Lift[] {lift, low}) {
			if (l.getLeftStack() != null) gold++;
			if (l.getRightStack() != null) gold++;
		}
		assertEquals(2, gold);
		// Near the player the belts and the lift hold their chunk's ticket until they are removed.
		run("tp 44 64 64", "wait 2");
		assertTrue(world().getChunkAt(2, 3).getPluginChunkTickets().contains(MineMain.getPlugin()));
		// Breaking a mover drops the items on its belts and gives the Mover item back.
		server.getPlayer().getInventory().clear();
		run("break 41 64 60");
		assertFalse(Mover.isMover(loc(41, 64, 60)));
		// The 4 ingots taken from the chest, now on the two belts, drop as item entities.
		assertEquals(4, dropped(Material.IRON_INGOT));
		assertEquals(1, dropped(Material.DROPPER));
		for (Entity e : world().getEntities())
			if (e instanceof Item item && item.getItemStack().getType() == Material.DROPPER) assertTrue(MineItems.isIndustrialItem(item.getItemStack(), "Mover"));
		// The lift takes the ticket over; removing it too leaves the chunk free to unload.
		run("wait 2", "break 46 65 60", "wait 2");
		assertTrue(world().getChunkAt(2, 3).getPluginChunkTickets().isEmpty());
	}

	private static int dropped(Material type) {
		int n = 0;
		for (Entity e : world().getEntities())
			if (e instanceof Item item && item.getItemStack().getType() == type) n += item.getItemStack().getAmount();
		return n;
	}

	@Test
	void playerOnABeltIsSpedUpAlongIt() {
		place("/mt give Player Mover 1", "50 64 70 EAST");
		place("/give Player REPEATER 1", "50 65 70");
		place("/give Player WHITE_CARPET 3", "51 64 70", "52 64 70", "53 64 70");
		// Yaw 270 faces east, along the belt, so the player gets +0.02. Yaw 90 faces west, against
		// it, so the player gets −0.02.
		run("wait 2", "tp 51.5 64 70.5 270 0", "wait 2");
		assertEquals(0.02, beltSpeed(), 1e-9);
		run("tp 51.5 64 70.5 90 0", "wait 2");
		assertEquals(-0.02, beltSpeed(), 1e-9);
		// Once the player is off the belt, no modifier with this key is left.
		run("tp 0.5 64 0.5", "wait 2");
		assertEquals(0.0, beltSpeed(), 1e-9);
	}

	private static double beltSpeed() {
		double sum = 0;
		for (AttributeModifier m : server.getPlayer().getAttribute(Attribute.MOVEMENT_SPEED).getModifiers())
			if (m.getKey().getKey().equalsIgnoreCase("MTBELTSPEED-FACTORY")) sum += m.getAmount();
		return sum;
	}
}
