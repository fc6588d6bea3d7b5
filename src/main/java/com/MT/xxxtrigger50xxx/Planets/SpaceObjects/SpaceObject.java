/*
 * Base for objects that move through the world as display entities. The constructor starts a timer
 * that calls tick every 20 server ticks until removed is set, and tick renders and then runs the
 * subclass's postTick. render builds entities through createRender only when a player is near or
 * the check is bypassed, and it drops them when no player is near. removeObject clears the
 * entities and sets removed, which cancels the timer at its next run.
 */
package com.MT.xxxtrigger50xxx.Planets.SpaceObjects;

import com.MT.xxxtrigger50xxx.MineMain;
import com.MT.xxxtrigger50xxx.MineUtil;
import com.MT.xxxtrigger50xxx.MinetorioListener;

import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public abstract class SpaceObject {
	private Location currentLocation;
	private Location targetLocation;
	private int displayMoveSpeed = 0;
	public boolean removed = false;

	/**
	 * The first timer run comes on a later server tick, so setters called right after construction
	 * apply before the first tick.
	 */
	public SpaceObject(Location currentLocation) {
		this.currentLocation = currentLocation;
		new BukkitRunnable() {
			public void run() {
				if (removed) {
					cancel();
					return;
				}
				tick();
			}
		}.runTaskTimer(MineMain.getPlugin(), 0, 20);
	}

	/**
	 * Returns a copy, so callers can add offsets without moving this object.
	 */
	public Location getLocation() {
		return currentLocation.clone();
	}

	public void setLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	public void tick() {
		render(false);
		postTick(false);
	}

	public abstract void postTick(boolean ignoreChecks);

	public Location getTargetLocation() {
		return targetLocation.clone();
	}

	public void setTargetLocation(Location targetLocation) {
		this.targetLocation = targetLocation;
	}

	public HashSet<Entity> ents = new HashSet<Entity>();

	/**
	 * Does nothing while entities already exist and a player is near. Without ignoreCheck, each
	 * new display shows air for 20 ticks and then gets its block back, unless the entity is dead
	 * by then.
	 */
	public void render(boolean ignoreCheck) {
		if (MinetorioListener.isPlayerNearby2DOPTDEBUG(getLocation(), (MineMain.chunkViewDistance * .95)) || ignoreCheck) {
			if (ents.size() == 0) {
				ents = createRender();
				for (Entity e : ents) {
					MineUtil.setDisposableEntity(e);
					if (e instanceof Display) {
						Display d = (Display) e;
						d.setViewRange(MineMain.chunkViewDistance / 16);
						if (!ignoreCheck) {
							BlockDisplay bd = (BlockDisplay) d;
							BlockData bdO = bd.getBlock().clone();
							bd.setBlock(Material.AIR.createBlockData());
							Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
								@Override
								public void run() {
									if (bd == null || bd.isDead()) {
										return;
									}
									bd.setBlock(bdO);
								}
							}, 20);
						}
					}
				}
				return;
			}
		} else {
			if (ents.size() > 0) {
				removeEnts();
			}
		}
	}

	public abstract void derender();

	public void removeObject() {
		removeEnts();
		removed = true;
	}

	public abstract void onRemove();

	public void removeEnts() {
		for (Entity e : ents) {
			e.remove();
		}
		ents.clear();
	}

	public abstract HashSet<Entity> createRender();

	/**
	 * Moves at most maxDistance along a straight line: from (0,0,0) toward (10,0,0) with 4 it
	 * gives (4,0,0), and a target 3 away is returned as is. Throws if the worlds differ.
	 */
	public Location moveTowards(Location from, Location to, double maxDistance) {
		if (!from.getWorld().equals(to.getWorld())) {
			throw new IllegalArgumentException("Locations must be in the same world.");
		}

		Vector direction = to.toVector().subtract(from.toVector());
		double distance = direction.length();

		if (distance <= maxDistance || distance == 0) {
			return to.clone(); // If within maxDistance, just return the destination
		}

		direction.normalize().multiply(maxDistance);
		return from.clone().add(direction);
	}

	public int getDisplayMoveSpeed() {
		return displayMoveSpeed;
	}

	public void setDisplayMoveSpeed(int displayMoveSpeed) {
		this.displayMoveSpeed = displayMoveSpeed;
	}

}
