package com.MT.xxxtrigger50xxx.Devices;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.Pollution.PollutionListener;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

/**
 * Base of the turrets: every second it looks for the nearest hostile mob or biter within range that
 * it can see, and shoots it when powered, off cooldown and supplied with ammo.
 */
public abstract class Turret extends Device {

	private static final long serialVersionUID = -2671405362190478816L;

	protected int range = 24;
	// Actions to wait after a shot.
	protected int cooldown = 0;
	private int cooldownLeft = 0;

	public Turret(Location loc) {
		super(loc);
		setMaterial("DISPENSER");
		setActionTimer(1);
		setGridRange(5);
		setIdlePower(1);
		setOpenable(true);
		setUseUI(true);
		setRefreshInv(false);
		useAutoSlots();
	}

	/**
	 * Ammo item, or null when the turret needs none; one similar input item is used per shot.
	 */
	public abstract ItemStack getAmmo();

	/**
	 * Item that must sit in the input slots for the turret to work (not used up), or null.
	 */
	public abstract ItemStack getCartidge();

	public abstract void shootTarget(Location shootSpot, Entity target, Location targetLoc, ArrayList<Location> line);

	public abstract boolean allowedToShoot();

	public void postShoot() {}

	@Override
	public void updateUI() {
		useAutoUI();
	}

	@Override
	public void action() {
		// Cooldown counts actions, not ticks. With cooldown 2 the turret skips the next two
		// actions after a shot and can fire again on the third.
		if(cooldownLeft > 0) {
			cooldownLeft--;
			return;
		}
		// A turret with no grid, or on a grid short of power, reports the fail reason and skips
		// targeting altogether.
		if(getGrid() == null || !getGrid().hasPower(getActionPower())) {
			setFailReason("Need " + getActionPower() + " power");
			return;
		}
		ItemStack ammoStack = null;
		ItemStack ammo = getAmmo();
		if(ammo != null) {
			ammoStack = getInputStack(ammo);
			if(ammoStack == null) {
				setFailReason("Missing ammo");
				return;
			}
		}
		ItemStack cartridge = getCartidge();
		if(cartridge != null && getInputStack(cartridge) == null) {
			setFailReason("Missing cartridge");
			return;
		}
		Location shootSpot = TUMaths.centerLocation(getLocation(), 1.2);
		LivingEntity target = null;
		Location targetLoc = null;
		ArrayList<Location> line = null;
		double best = Double.MAX_VALUE;
		// The search box is a cube reaching range blocks each way, so its corners hold entities
		// farther than range; the distance check below drops those.
		for(Entity entity : shootSpot.getWorld().getNearbyEntities(shootSpot, range, range, range)) {
			if(!(entity instanceof LivingEntity) || entity.isDead() || !PollutionListener.isHostile(entity)) {
				continue;
			}
			Location aim = entity.getLocation().add(0, entity.getHeight() / 2, 0);
			double distance = aim.distance(shootSpot);
			// Entities no closer than the current best are skipped before the line of sight is
			// traced, since tracing is the costly step.
			if(distance > range || distance >= best) {
				continue;
			}
			ArrayList<Location> path = MineUtil.getLocationLine(shootSpot, aim, 0.5);
			if(!isClear(path)) {
				continue;
			}
			best = distance;
			target = (LivingEntity) entity;
			targetLoc = aim;
			line = path;
		}
		if(target == null) {
			setFailReason("No target");
			return;
		}
		// A veto here returns without a fail reason, and no power or ammo has been taken yet.
		if(!allowedToShoot()) {
			return;
		}
		// Power and ammo are taken only once a visible target exists and the shot is allowed.
		getGrid().consumePower(this, getActionPower());
		setConsumingPower(true);
		if(ammoStack != null) {
			ammoStack.setAmount(ammoStack.getAmount() - 1);
		}
		shootTarget(shootSpot, target, targetLoc, line);
		postShoot();
		cooldownLeft = cooldown;
	}

	/**
	 * No solid block stands between the turret and the target.
	 */
	private boolean isClear(ArrayList<Location> path) {
		for(Location loc : path) {
			if(loc.getBlock().getType().isOccluding()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Launches an arrow from one point at another, aimed a little high to make up for its drop.
	 */
	public void shootArrow(Location from, Location to, double speed) {
		double distance = from.distance(to);
		double ticks = distance / speed;
		// The aim is raised by 0.025 × ticks². For example, 20 blocks at speed 2 gives 10 ticks,
		// so the arrow aims 2.5 blocks above the target.
		Location aim = to.clone().add(0, 0.025 * ticks * ticks, 0);
		Vector direction = aim.toVector().subtract(from.toVector()).normalize();
		// The arrow spawns 0.8 blocks out along the aim with zero spread.
		Arrow arrow = from.getWorld().spawnArrow(from.clone().add(direction.clone().multiply(0.8)), direction, (float) speed, 0F);
		arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
	}
}
