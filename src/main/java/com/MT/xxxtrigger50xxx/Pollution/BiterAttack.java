package com.MT.xxxtrigger50xxx.Pollution;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Device;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * A group of biters that gathers at a spot for a while, then marches on its target and tears down
 * the devices there. A victorious group may found a nest ("Biter Victory Nests").
 */
public class BiterAttack {

	/**
	 * Live attacks, added in the constructor and removed in end(). joinAttack searches this list.
	 */
	private static ArrayList<BiterAttack> attacks = new ArrayList<>();

	// Seconds an arrived biter needs to tear down a device.
	private static final int hitsToDestroy = 10;
	// Seconds an attack may march and fight before it breaks up.
	private static final int maxAttackSeconds = 300;

	public boolean onlyTargetsPolluting = true;
	private Location gather;
	private Location attackLocation;
	private int gatherTime;
	private int seconds = 0;
	private boolean attacking = false;
	private ArrayList<String> waitingBiters = new ArrayList<>();
	private HashSet<LivingEntity> biters = new HashSet<>();
	private HashMap<Device, Integer> deviceHits = new HashMap<>();
	private BukkitRunnable task;

	public BiterAttack(Location gather) {
		this.gather = gather.clone();
		this.gatherTime = MineMain.getPlugin().getConfig().getInt("Attack Gather Time");
		attacks.add(this);
		task = new BukkitRunnable() {
			@Override
			public void run() {
				tick();
			}
		};
		// Starts after 20 ticks and runs every 20 ticks, so one tick() is one second.
		task.runTaskTimer(MineMain.getPlugin(), 20, 20);
	}

	/**
	 * Sends a biter of a nest to the gathering attack within 128 blocks, or starts a new one at the
	 * nest that will go for the nearest polluting factory.
	 */
	public static void joinAttack(Location from, String biterType) {
		BiterAttack join = null;
		for(BiterAttack attack : attacks) {
			// Only still-gathering attacks take biters. The world check must come first, because
			// Location.distance throws for locations in different worlds.
			if(!attack.attacking && attack.gather.getWorld().equals(from.getWorld()) && attack.gather.distance(from) <= 128) {
				join = attack;
				break;
			}
		}
		if(join == null) {
			join = new BiterAttack(from);
		}
		join.addBiter(biterType);
	}

	public void setGatherTime(int seconds) {
		this.gatherTime = seconds;
	}

	public void setAttackLocation(Location loc) {
		this.attackLocation = loc.clone();
	}

	public void addBiter(String type) {
		waitingBiters.add(type);
	}

	private void tick() {
		seconds++;
		if(!attacking) {
			// A gather time of 0 or less launches on the first tick.
			if(seconds >= gatherTime) {
				launch();
			}
			return;
		}
		// Dead or despawned biters drop out. The attack ends when none remain or 300 seconds after
		// launch.
		biters.removeIf(lent -> !lent.isValid());
		if(biters.isEmpty() || seconds >= maxAttackSeconds) {
			end();
			return;
		}
		ArrayList<Device> targets = getTargetDevices();
		boolean arrived = false;
		for(LivingEntity lent : new ArrayList<>(biters)) {
			// Biters already fighting a live target are left alone.
			if(lent instanceof Monster && ((Monster) lent).getTarget() != null && ((Monster) lent).getTarget().isValid()) {
				continue;
			}
			Player player = getNearbyPlayer(lent);
			if(player != null && lent instanceof Monster) {
				((Monster) lent).setTarget(player);
				continue;
			}
			double distance = horizontalDistance(lent.getLocation(), attackLocation);
			// Beyond 6 blocks horizontally a biter is pushed 0.4 toward the target. It gets a 0.25
			// hop on the ground to climb, and in the air keeps its vertical speed so falls are not
			// interrupted.
			if(distance > 6) {
				Vector move = attackLocation.toVector().subtract(lent.getLocation().toVector()).setY(0).normalize().multiply(0.4);
				move.setY(lent.isOnGround() ? 0.25 : lent.getVelocity().getY());
				lent.setVelocity(move);
				continue;
			}
			arrived = true;
			// Each arrived biter adds one hit a second to the first device, so 5 arrived biters
			// tear one down in 2 seconds. A destroyed device leaves the list, and later biters
			// move on to the next.
			if(!targets.isEmpty()) {
				Device device = targets.get(0);
				int hits = deviceHits.getOrDefault(device, 0) + 1;
				deviceHits.put(device, hits);
				if(hits >= hitsToDestroy) {
					deviceHits.remove(device);
					targets.remove(device);
					Location deviceLoc = device.getLocation();
					device.removeDevice(true);
					deviceLoc.getBlock().setType(Material.AIR);
					deviceLoc.getWorld().playSound(deviceLoc, Sound.ENTITY_GENERIC_EXPLODE, 1F, 0.8F);
				}
			}
		}
		// Victory needs at least one biter at the target this second and no devices left within 10
		// blocks.
		if(arrived && getTargetDevices().isEmpty()) {
			if(MineMain.getPlugin().getConfig().getBoolean("Biter Victory Nests")) {
				Location nestLoc = attackLocation.getWorld().getHighestBlockAt(attackLocation).getLocation().add(0, 1, 0);
				// The nest is not placed where a device stands.
				if(!Device.isDevice(nestLoc)) {
					new BiterNest(nestLoc, true);
				}
			}
			end();
		}
	}

	private void launch() {
		attacking = true;
		// Resetting here makes maxAttackSeconds count from launch, not from the start of
		// gathering.
		seconds = 0;
		if(attackLocation == null) {
			attackLocation = findPollutingTarget();
		}
		// Without a target or biters, the attack ends before anything spawns.
		if(attackLocation == null || waitingBiters.isEmpty()) {
			end();
			return;
		}
		World world = gather.getWorld();
		for(String type : waitingBiters) {
			Location spawnLoc = world.getHighestBlockAt(TUMaths.getRandomLocationAroundLocation(gather, 4)).getLocation().add(0, 1, 0);
			biters.add(PollutionListener.spawnBiter(TUMaths.centerLocation(spawnLoc, 0), type));
		}
		waitingBiters.clear();
	}

	private void end() {
		task.cancel();
		attacks.remove(this);
	}

	/**
	 * Location of the nearest device (not a nest) within 160 blocks of the gathering spot whose
	 * super chunk is polluted, or null. With onlyTargetsPolluting off any device will do.
	 */
	private Location findPollutingTarget() {
		Device nearest = null;
		double best = Double.MAX_VALUE;
		for(Device device : Device.getNearbyDevices(gather, 160)) {
			// Nests are never targets.
			if(device.getName().equals("Biter Nest")) {continue;}
			Location loc = device.getLocationREADONLY();
			if(onlyTargetsPolluting && SuperChunk.getSuperChunk(loc).getPollution() <= 0) {continue;}
			double distance = loc.distance(gather);
			if(distance < best) {
				best = distance;
				nearest = device;
			}
		}
		return nearest == null ? null : nearest.getLocation();
	}

	/**
	 * Devices within 10 blocks of the attack location, nearest first.
	 */
	private ArrayList<Device> getTargetDevices() {
		ArrayList<Device> devices = new ArrayList<>();
		for(Device device : Device.getNearbyDevices(attackLocation, 10)) {
			if(!device.getName().equals("Biter Nest") && !device.isRemoved()) {devices.add(device);}
		}
		return devices;
	}

	private static Player getNearbyPlayer(LivingEntity lent) {
		for(Entity entity : lent.getNearbyEntities(16, 8, 16)) {
			if(entity instanceof Player && ((Player) entity).getGameMode().equals(GameMode.SURVIVAL)) {
				return (Player) entity;
			}
		}
		return null;
	}

	private static double horizontalDistance(Location a, Location b) {
		double dx = a.getX() - b.getX();
		double dz = a.getZ() - b.getZ();
		return Math.sqrt(dx * dx + dz * dz);
	}
}
