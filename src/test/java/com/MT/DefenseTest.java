/*
 * JUnit tests of turrets, mine layer, mob blocker, flood light, SAM site, pollution and biter
 * nests, driven through ServerTest's run() with commands, clicks, placements and waits. Each test
 * works at its own x offset, from 0 up to 1900, so devices, super chunks and nests from different
 * tests stay apart. Hotbar order matters throughout: the before-each step empties the inventory,
 * give() fills slots from 0 up, and placeAndLoad shift-clicks chosen hotbar slots into a device.
 * power() builds the generator-and-pylon grid that most devices need first.
 */
package com.MT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.MT.xxxtrigger50xxx.MineItems;
import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.Pollution.BiterNest;
import com.MT.xxxtrigger50xxx.Pollution.SuperChunk;

/**
 * Turrets, mine layer, mob blocker, flood light, SAM site, pollution and biter nests, from the
 * player's lines.
 */
public class DefenseTest extends ServerTest {

	@BeforeEach
	void emptyHands() {
		// With the inventory emptied, the next given items take hotbar slots 0, 1 and so on, which
		// is what the hotbar arguments of placeAndLoad refer to.
		server.getPlayer().getInventory().clear();
		run("hold 0");
	}

	private static World world() {
		return Bukkit.getWorld("world");
	}

	private static Location at(double x, double y, double z) {
		return new Location(world(), x, y, z);
	}

	/** Gives the items, in hotbar order from slot 0 up. */
	private static void give(String... lines) {
		for (String line : lines) run(line);
	}

	/**
	 * A combustion generator burning coal at x 64 z and a pylon beside it: a powered grid around
	 * x+2, z+2. Leaves the hotbar empty again.
	 */
	private static void power(int x, int z, int generators) {
		// Generators go 2 blocks apart along x, and the hotbar is cleared before each so the
		// generator and coal always sit in slots 0 and 1. For example, power(400, 0, 3) places
		// generators at x 400, 402 and 404, and a pylon at 402, 2.
		for (int i = 0; i < generators; i++) {
			server.getPlayer().getInventory().clear();
			give("/mt give Player Combustion Generator 1", "/give Player COAL 64");
			run("hold 0", "place " + (x + i * 2) + " 64 " + z, "use " + (x + i * 2) + " 64 " + z, "click 31", "click 1", "close");
		}
		server.getPlayer().getInventory().clear();
		give("/mt give Player Power Pylon Mk2 1");
		run("hold 0", "place " + (x + 2) + " 64 " + (z + 2));
		server.getPlayer().getInventory().clear();
	}

	/** Places a device from hotbar slot 0, opens it and shift-clicks the hotbar slots into it. */
	private static void placeAndLoad(String device, int x, int z, String face, int... hotbar) {
		// The optional face is appended to the place line as its facing argument.
		run("hold 0", "place " + x + " 64 " + z + (face == null ? "" : " " + face));
		String out = run("use " + x + " 64 " + z);
		// The slot count is read from the "(N slots)" part of the output. Hotbar slot h is then
		// raw slot size + 27 + h, so in a 27-slot window hotbar slot 1 is raw slot 55.
		int size = Integer.parseInt(out.replaceAll("(?s).*\\((\\d+) slots\\).*", "$1"));
		for (int h : hotbar) run("click " + (size + 27 + h) + " shift");
		run("close");
		// The device name is used only as the failure message.
		assertNotNull(Device.getDevice(at(x, 64, z)), device);
	}

	/** Summons the mob with the server's own command, as the player would, and returns it. */
	private static LivingEntity spawn(EntityType type, double x, double y, double z) {
		return (LivingEntity) summon(type, x, y, z);
	}

	private static Entity summon(EntityType type, double x, double y, double z) {
		// The entity is found by type within 0.1 block (squared distance below 0.01) of the summon
		// point. The last match wins, and the result is null if there is none.
		run("/summon " + type + " " + x + " " + y + " " + z);
		Entity found = null;
		for (Entity entity : world().getEntities()) {
			if (entity.getType() == type && entity.getLocation().distanceSquared(at(x, y, z)) < 0.01) found = entity;
		}
		return found;
	}

	private static int count(Device device, Material material) {
		int amount = 0;
		// Only input slots are counted, so the result is the ammunition or stock still waiting in
		// the device.
		for (ItemStack stack : device.getInputItems()) {
			if (stack != null && stack.getType() == material) amount += stack.getAmount();
		}
		return amount;
	}

	@Test
	void bowAndLaserTurretsShootHostileMobs() {
		power(0, 40, 1);
		give("/mt give Player Bow Turret 1", "/give Player ARROW 16", "/give Player BOW 1");
		placeAndLoad("Bow Turret", 4, 40, null, 1, 2);
		Device bow = Device.getDevice(at(4, 64, 40));
		run("tp 0.5 64 36.5", "wait 2");
		// No mob is in range yet, so all 16 arrows must still be there.
		assertEquals(16, count(bow, Material.ARROW), "no target, no shot");

		LivingEntity spider = spawn(EntityType.SPIDER, 14.5, 64, 42.5);
		run("wait 5");
		assertTrue(spider.isDead(), "the bow turret's arrows killed the spider");
		assertTrue(count(bow, Material.ARROW) < 16, "the bow turret used arrows");

		run("break 4 64 40");
		server.getPlayer().getInventory().clear();
		give("/mt give Player Laser Turret 1");
		placeAndLoad("Laser Turret", 4, 44, null);
		spider = spawn(EntityType.SPIDER, 14.5, 64, 46.5);
		run("wait 4");
		assertTrue(spider.isDead(), "the laser turret killed the spider");
	}

	@Test
	void mineLayerLaysMinesThatGoOffUnderMobs() {
		power(200, 0, 1);
		give("/mt give Player Mine Layer 1", "/mt give Player Land Mine 4");
		placeAndLoad("Mine Layer", 204, 2, "EAST", 1);
		run("tp 204.5 64 -2.5", "wait 6");
		// Sixteen blocks east of the layer, the first spot of the 9x9 grid around it.
		Location mine = at(211, 64, -7);
		// The pressure plate and the super chunk's land-mine record must both exist at the first
		// grid spot.
		assertEquals(Material.STONE_PRESSURE_PLATE, mine.getBlock().getType());
		assertTrue(SuperChunk.getSuperChunk(mine).hasLandMine(mine));
		assertTrue(count(Device.getDevice(at(204, 64, 2)), Material.STONE_PRESSURE_PLATE) < 4, "mines are used up");

		run("break 204 64 2");
		// The layer is broken first, then a spider is summoned on the mine's spot, and the mine
		// must remove both the plate and the record.
		LivingEntity spider = spawn(EntityType.SPIDER, 211.5, 64, -6.5);
		run("wait 1");
		assertTrue(spider.isDead(), "the mine went off under the spider");
		assertFalse(SuperChunk.getSuperChunk(mine).hasLandMine(mine));
		assertEquals(Material.AIR, mine.getBlock().getType());
	}

	@Test
	void mobBlockerStopsSpawnsAndFloodLightLightsWhilePowered() {
		power(400, 0, 3);
		give("/mt give Player Mob Blocker 1", "/mt give Player Flood Light 1");
		placeAndLoad("Mob Blocker", 404, 4, null);
		run("hold 1", "place 406 64 2 SOUTH", "tp 400.5 64 -4.5", "wait 2");
		assertTrue(naturalSpawnCancelled(400.5, -4.5), "a natural spawn near the powered blocker is stopped");
		assertFalse(naturalSpawnCancelled(520.5, -4.5), "a spawn far away is not");
		// The flood light faces SOUTH from z 2, and the light block checked is 8 blocks ahead at z
		// 10.
		assertEquals(Material.LIGHT, at(406, 64, 10).getBlock().getType(), "light in the cone ahead");
		restart();
		run("tp 400.5 64 -4.5", "wait 2");
		assertEquals(Material.LIGHT, at(406, 64, 10).getBlock().getType(), "lit again after a restart");

		// Breaking the three generators at x 400, 402 and 404 leaves the grid without power.
		for (int i = 0; i < 3; i++) run("break " + (400 + i * 2) + " 64 0");
		run("wait 2");
		assertFalse(naturalSpawnCancelled(400.5, -4.5), "an unpowered blocker stops nothing");
		assertEquals(Material.AIR, at(406, 64, 10).getBlock().getType(), "the lights go out without power");
	}

	/** With the server's natural spawning on for 10 s, whether the spider spawned near the player at x z was stopped. */
	private static boolean naturalSpawnCancelled(double x, double z) {
		// Natural spawning is on only for the 10-second wait. The output must report a spider
		// spawn, and " cancelled" in it marks the spawn as stopped.
		run("tp " + x + " 64 " + z, "/gamerule doMobSpawning true");
		String out = run("wait 10", "/gamerule doMobSpawning false");
		assertTrue(out.contains("[natural spawn] SPIDER"), out);
		return out.contains(" cancelled");
	}

	@Test
	void samSiteShootsPhantomsAndFireballs() {
		power(600, 0, 1);
		give("/mt give Player SAM Site 1", "/mt give Player SAM Missile 2");
		placeAndLoad("SAM Site", 604, 4, null, 1);
		run("tp 600.5 64 -4.5", "wait 2");
		Device sam = Device.getDevice(at(604, 64, 4));
		LivingEntity phantom = spawn(EntityType.PHANTOM, 610, 90, 10);
		run("wait 3");
		assertTrue(phantom.isDead(), "the missile hit the phantom");
		Entity fireball = summon(EntityType.FIREBALL, 600, 80, 0);
		run("wait 3");
		assertFalse(fireball.isValid(), "the missile removed the fireball");
		// Two missiles were loaded and there were two targets, so no END_ROD stack may remain in
		// the site's inputs.
		assertEquals(0, count(sam, Material.END_ROD), "one missile per target");
	}

	@Test
	void devicesPolluteAndPollutionSpreadsAndIsCleared() {
		power(800, 0, 1);
		run("tp 800.5 64 -4.5", "wait 2");
		SuperChunk home = SuperChunk.getSuperChunk(at(800, 64, 0));
		assertTrue(home.getPollution() > 0, "the burning generator pollutes its super chunk");
		give("/mt give Player Pollution Generator 1");
		run("hold 0", "place 802 64 6", "wait 30");
		// A super chunk east of the one holding the generator; its pollution must rise above 0
		// during the 30-second wait.
		SuperChunk east = SuperChunk.getSuperChunk(at(848, 64, 0));
		assertTrue(east.getPollution() > 0, "pollution spread to the neighbour");

		String map = run("/mt map");
		assertTrue(map.contains("Pollution Map"), map);
		assertTrue(map.contains("Low Pollution") || map.contains("Moderate Pollution"), map);
		run("close");

		String out = run("/mt removepoll");
		assertTrue(out.contains("Removed the pollution of"), out);
		// /mt removepoll must bring the neighbour's pollution back to 0 as well.
		assertEquals(0, east.getPollution());
	}

	@Test
	void nestsSpawnBitersAndAreKilled() {
		run("tp 1000.5 64 0.5", "/mt nest", "tp 1000.5 64 -20.5", "wait 2");
		// /mt nest builds at the player's position: a spawner at x 1000 and a nether wart block
		// beside it at 1001.
		assertEquals(Material.SPAWNER, at(1000, 64, 0).getBlock().getType());
		assertEquals(Material.NETHER_WART_BLOCK, at(1001, 64, 0).getBlock().getType());
		assertEquals(1, SuperChunk.getSuperChunk(at(1000, 64, 0)).getNestCount());
		assertTrue(biters(1000, 0).size() >= 3, "the nest spawned its biters");

		String out = run("/mt killnests");
		assertTrue(out.contains("Removed 1 biter nests."), out);
		assertEquals(Material.AIR, at(1000, 64, 0).getBlock().getType());
		assertEquals(Material.AIR, at(1001, 64, 0).getBlock().getType());
		assertEquals(0, SuperChunk.getSuperChunk(at(1000, 64, 0)).getNestCount());
	}

	@Test
	void nestsSendBitersToAttackPollutingDevices() {
		// Attack Gather Time is set to 2 and defenderBiters to 0 for this test only; the finally
		// block kills the nest and reloads the config so other tests see normal values.
		run("/mt reload config");
		MineMain.getPlugin().getConfig().set("Attack Gather Time", 2);
		MineMain.defenderBiters = 0;
		try {
			power(1200, 30, 1);
			run("tp 1200.5 64 0.5", "/mt nest", "tp 1200.5 64 -20.5", "wait 20");
			LivingEntity attacker = null;
			for (LivingEntity biter : biters(1200, 0)) {
				// The attacker is a biter without the "BITER-NEST" metadata; it must get more than
				// 3 blocks closer to the generator at z 30 during the next wait.
				if (!biter.hasMetadata("BITER-NEST")) attacker = biter;
			}
			assertNotNull(attacker, "a biter left the nest to attack");
			double before = attacker.getLocation().distance(at(1200, 64, 30));
			run("wait 5");
			assertTrue(attacker.getLocation().distance(at(1200, 64, 30)) < before - 3, "marching south on the polluting generator");
		} finally {
			run("/mt killnests", "/mt reload config");
		}
	}

	private static List<LivingEntity> biters(double x, double z) {
		List<LivingEntity> biters = new ArrayList<LivingEntity>();
		// Living entities with "MT-Biter" metadata within 20 blocks on each axis of the point at y
		// 64.
		for (Entity entity : world().getNearbyEntities(at(x, 64, z), 20, 20, 20)) {
			if (entity.hasMetadata("MT-Biter") && !entity.isDead()) biters.add((LivingEntity) entity);
		}
		return biters;
	}

	@Test
	void pollutionAndNestsAreSavedAndLoaded() {
		run("tp 1400.5 64 0.5", "/mt nest", "tp 1400.5 64 -20.5", "wait 1");
		// Pollution is set directly in a super chunk away from the nest, so the restart must keep
		// a stored value rather than one built up by devices.
		SuperChunk.getSuperChunk(at(1450, 64, 0)).setPollution(777);
		restart();
		assertEquals(777, SuperChunk.getSuperChunk(at(1450, 64, 0)).getPollution());
		Device nest = Device.getDevice(at(1400, 64, 0));
		assertNotNull(nest);
		assertEquals("Biter Nest", nest.getName());
		assertEquals(1, SuperChunk.getSuperChunk(at(1400, 64, 0)).getNestCount());
		run("tp 1400.5 64 -20.5", "wait 2");
		// After the restart, the loaded nest must be back in BiterNest.allNests and spawning
		// biters again.
		assertTrue(BiterNest.allNests.contains(nest), "the loaded nest ticks again");
		assertTrue(biters(1400, 0).size() >= 3);
		run("/mt killnests");
	}

	@Test
	void nestBlocksTakeHitsAndDeadBitersLeaveTheNest() {
		run("tp 1600.5 64 0.5", "/mt nest", "tp 1600.5 64 -10.5", "wait 2");
		BiterNest nest = (BiterNest) Device.getDevice(at(1600, 64, 0));
		// A biter of a type the nest no longer counts (sent off to attack) dies.
		LivingEntity biter = biters(1600, 0).get(0);
		biter.setMetadata("MT-Biter", new FixedMetadataValue(MineMain.getPlugin(), "Medium Biter"));
		biter.damage(1000);
		assertTrue(biter.isDead());

		// An empty-handed break is only a hit: the block stays and the nest takes 10 damage. Five
		// more hits with the diamond sword must then destroy the nest, remove both blocks and drop
		// the device.
		run("break 1601 64 0");
		assertEquals(Material.NETHER_WART_BLOCK, at(1601, 64, 0).getBlock().getType(), "a hit, not a break");
		assertEquals(10, nest.getDamage());
		give("/give Player DIAMOND_SWORD 1");
		for (int i = 0; i < 5; i++) run("break 1601 64 0");
		assertTrue(nest.isRemoved(), "100 damage destroys the nest");
		assertEquals(Material.AIR, at(1600, 64, 0).getBlock().getType());
		assertEquals(Material.AIR, at(1601, 64, 0).getBlock().getType());
		assertNull(Device.getDevice(at(1600, 64, 0)));
	}

	@Test
	void landMinesBreakBackIntoItemsAndDissipationIsSet() {
		Location plate = at(1800, 64, 0);
		// The land mine is only recorded in the super chunk; breaking that spot must still drop a
		// Land Mine item and clear the record.
		SuperChunk.getSuperChunk(plate).addLandMine(plate, server.getPlayer().getUniqueId());
		run("tp 1800.5 64 -3.5", "break 1800 64 0");
		boolean dropped = false;
		for (Entity entity : world().getNearbyEntities(plate, 2, 2, 2)) {
			dropped |= entity instanceof Item && MineItems.isIndustrialItem(((Item) entity).getItemStack(), "Land Mine");
		}
		assertTrue(dropped, "the mine drops as a Land Mine");
		assertEquals(Material.AIR, plate.getBlock().getType());
		assertFalse(SuperChunk.getSuperChunk(plate).hasLandMine(plate));

		SuperChunk cell = SuperChunk.getSuperChunk(at(1900, 64, 0));
		int before = cell.getDissapation();
		String out = run("/mt set disssapation 3");
		assertTrue(out.contains("3.0"), out);
		// The command's factor multiplies the super chunk's dissipation, and the output must show
		// the factor as 3.0: a dissipation of 5 before becomes 15.
		assertEquals(before * 3, cell.getDissapation());
		assertTrue(run("/mt set disssapation x").contains("set disssapation"));
		run("/mt set disssapation 1");
		cell.setPollution(100);
		run("wait 11");
		// After the factor is set back to 1, 100 pollution must fall during the 11-second wait.
		assertTrue(cell.getPollution() < 100, "the environment takes pollution up");
	}
}
