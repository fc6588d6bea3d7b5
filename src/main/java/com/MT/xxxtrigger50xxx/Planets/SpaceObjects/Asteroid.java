/*
 * Asteroid builds a rock from block display entities and drives it toward a target each tick.
 * createRender spawns center blocks with smaller pieces on their faces, wraps all of them in a
 * DisplayGroup and gives the group a random starting turn. postTick then moves the group center
 * and spins it, and the object's own location follows that center. When a rotation leaves a
 * display pointing straight up or down, the next tick splits its move into a tiny teleport now and
 * the rest one tick later. derender drops the group, so movement falls back to the plain location.
 */
package com.MT.xxxtrigger50xxx.Planets.SpaceObjects;

import com.MT.triggersUtility.TUMaths;
import com.MT.xxxtrigger50xxx.Devices.Spaceship.ShipCore;
import com.MT.xxxtrigger50xxx.MineMain;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Entity;
import org.bukkit.util.Transformation;
import org.bukkit.util.Vector;
import org.joml.Vector3f;

public class Asteroid extends SpaceObject{

	/**
	 * Ship core that spawned this rock; adjustSpeed reads its space position and onRemove takes
	 * the rock out of its collections.
	 */
	private ShipCore spawner;

	private int pieces = 0;
	/**
	 * Edge length of each center block; spawnCenter and spawnPiece size everything from it.
	 */
	private int scale = 3;

	private int centerPieces = 3;

	private Material mainMat = Material.ANDESITE;
	private Material peiceMat = Material.STONE;

	/**
	 * Null until createRender runs and again after derender; postTick checks it to pick which
	 * movement path to take.
	 */
	public DisplayGroup group;

	public Asteroid(Location location, ShipCore core) {
		super(location);
		this.spawner = core;
		setDisplayMoveSpeed(3);
		this.pieces = 18;
		setYawSpeed((float) TUMaths.rollRange(1.0, 5.0));
		setPitchSpeed(5);
	}


	@Override
	public HashSet<Entity> createRender() {
		HashSet<Entity> ents = new HashSet<>();
		// side cycles through 0 to 5 and restarts for each center, so with 18 pieces every face of
		// a center gets three.
		int side = 0;
		// getScale() is an int, so getScale() / 2 and getScale() / 3 are integer divisions; with
		// scale 3 both give 1, which keeps each center within one block of the location on every
		// axis.
		double halfScale = getScale() / 2;
		for (int centerIndex = 0; centerIndex < centerPieces; centerIndex++) {
			Display display = spawnCenter(getScale(), getLocation().add(TUMaths.rollRange(-getScale() / 3, getScale() / 3), TUMaths.rollRange(-halfScale, halfScale), TUMaths.rollRange(-halfScale, halfScale)));
			ents.add(display);
			side = 0;
			for (int i = 0; i < pieces; i++) {
				ents.add(spawnPiece(display.getLocation(), getScale(), side));
				side++;
				if (side > 5) {
					side = 0;
				}
			}
		}

		HashSet<Display> displays = new HashSet<>();
		for (Entity entity : ents) {
			displays.add((Display) entity);
		}
		// The group center is the mean of all display positions, so rotation turns the rock about
		// its middle rather than about the spawn point.
		this.group = new DisplayGroup(getGroupCenter(ents), displays);
		group.rotate(TUMaths.rollRange(0,90), TUMaths.choose(pitches));
		return ents;
	}

	/**
	 * Starting pitches for the random tilt applied at the end of createRender.
	 */
	private static int[] pitches = {10,20,30,40,50,60,70,80};

	private Display spawnCenter(double scale, Location location) {
		// Moving the translation back by half the scale on each axis puts the middle of the scaled
		// block on the entity location instead of its corner; with scale 3 the offset is -1.5.
		float scaleOffset = (float) (((scale / 2.0) * -1.0));
		//adding a tiny random difference to the scale offset.
		scaleOffset = (float) (scaleOffset + TUMaths.rollRange(0, 0.00000001));

		BlockDisplay display = this.getLocation().getWorld().spawn(location, BlockDisplay.class);

		Transformation form = display.getTransformation();

		form.getTranslation().set(new Vector3f(scaleOffset, scaleOffset, scaleOffset));
		form.getScale().set(scale);
		display.setTransformation(form);
		// A 20 tick teleport duration makes later moves and rotations interpolate instead of
		// jumping.
		display.setTeleportDuration(20);

		display.setBlock(getMainMat().createBlockData());

		return display;
	}

	private Display spawnPiece(Location location, double centerScale, int side) {
	    double scaleMax = centerScale * 0.3;
		double scaleMin = centerScale * 0.2;
		// Piece size is 20 to 30 percent of the center size, so 0.6 to 0.9 for a center of 3.
		double scale = TUMaths.rollRange(scaleMin, scaleMax) + TUMaths.rollRange(0,0.000001);

		// The add calls below change this Location in place; the caller passes
		// display.getLocation(), which returns a new Location on each call, so one piece's shift
		// never carries into the next.
		Location spawn = location;
		double maxPertrustion = 0.15;
		double xPos = TUMaths.rollRange(-maxPertrustion - centerScale, maxPertrustion);
		double yPos = TUMaths.rollRange(-maxPertrustion - centerScale, maxPertrustion);
		double zPos = TUMaths.rollRange(-maxPertrustion- centerScale, maxPertrustion);

		// side picks a face: one axis is pinned to 0 or to flipped while the other two vary. With
		// a center scale of 3, flipped is -3.15; after the shared +1.5 shift a side 0 piece sits
		// at z +1.5 and a side 1 piece at z -1.65, and the free axes span -1.65 to 1.65, around a
		// center block whose faces are at ±1.5.
		double flipped = (-centerScale) - maxPertrustion;
		if (side == 0) {
			spawn.add(xPos, yPos, 0);
		}
		if (side == 1) {
			spawn.add(xPos, yPos, flipped);
		}
		if (side == 2) {
			spawn.add(0, yPos, zPos);
		}
		if (side == 3) {
			spawn.add(flipped, yPos, zPos);
		}
		if (side == 4) {
			spawn.add(xPos, 0, zPos);
		}
		if (side == 5) {
			spawn.add(xPos, flipped, zPos);
		}

		float scaleOffset = (float) (((scale / 2.0) * -1.0));
		BlockDisplay display = this.getLocation().getWorld().spawn(spawn.add(centerScale / 2.0, centerScale / 2.0, centerScale / 2.0), BlockDisplay.class);

		Transformation form = display.getTransformation();

		form.getTranslation().set(new Vector3f(scaleOffset, scaleOffset, scaleOffset));
		form.getScale().set(scale);
		display.setTeleportDuration(20);
		display.setTransformation(form);

		display.setBlock(getPeiceMat().createBlockData());

		return display;
	}




	public Material getMainMat() {
		return mainMat;
	}

	public void setMainMat(Material mainMat) {
		this.mainMat = mainMat;
	}

	public Material getPeiceMat() {
		return peiceMat;
	}

	public void setPeiceMat(Material peiceMat) {
		this.peiceMat = peiceMat;
	}

	/**
	 * Set when the last group rotation left a display at a pitch of exactly ±90; the next postTick
	 * then takes the split move path.
	 */
	private boolean danger = false;


	private float pitchSpeed = 5;
	private float yawSpeed = 5;

	@Override
	public void postTick(boolean forced) {
		// Rocks that pass z 200 are removed before any further movement.
		if (getLocation().getZ() > 200) {
			removeObject();
			return;
		}
		double speed = adjustSpeed();
		if (isCollectorLocked()) {
			// A collector lock overrides the ship-based speed with a fixed 10.
			speed = 10;
		}
		double fSpeed = speed;
		if (this.group == null) {
			// Without a rendered group only the logical location moves toward the target.
			setLocation(moveTowards(getLocation(), getTargetLocation(), fSpeed));
			return;
		}
		if (!danger) {
			Location newLoc = moveTowards(group.center.clone(), getTargetLocation(), fSpeed);
			group.center = newLoc;
			danger = group.rotate(yawSpeed, pitchSpeed);
		} else {

			// The scaled speed makes the center barely move this tick, and the 0.001 nudges turn
			// the displays just past the straight up or down pose, using the teleport durations
			// that the last rotate left on them.
			Location newLoc = moveTowards(group.center.clone(), getTargetLocation(), fSpeed * 9.9999998245167e-14);
			group.center = newLoc;
			float adjustYawSpeed = 0;
			if (yawSpeed > 0) {
				adjustYawSpeed = 0.001f;
			}
			group.rotateViaTeleport(adjustYawSpeed, 0.001f);


			// Runs on the main thread one tick later. It reads group when it runs, so after a
			// derender in between (group null) it does nothing.
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(MineMain.getPlugin(), new Runnable() {
				@Override
				public void run() {
					if (group == null) return;

					Location newLoc = moveTowards(group.center.clone(), getTargetLocation(), fSpeed * 1);
					group.center = newLoc;
					float adjustYawSpeed = 0;
					if (yawSpeed > 0) {
						adjustYawSpeed = (yawSpeed - 0.001f);
					}

					group.rotate(adjustYawSpeed, pitchSpeed - 0.001f);
				}
			}, 1L);


			// Cleared right away; the delayed rotate's return value is not stored, so only a
			// regular tick can raise the flag again.
			danger = false;
		}

		// Keeps the object's location equal to the group center, so derender and any later render
		// start from where the rock is drawn.
		setLocation(group.center);
	}

	public Location getGroupCenter(Set<Entity> entities) {
		// Empty input yields null; otherwise the world is taken from the first entity.
		if (entities.isEmpty()) {
			return null;
		}

		Vector sum = new Vector(0, 0, 0);
		for (Entity entity : entities) {
			sum.add(entity.getLocation().toVector());
		}

		Vector average = sum.multiply(1.0 / entities.size());
		return new Location(entities.iterator().next().getWorld(), average.getX(), average.getY(), average.getZ());
	}



	public float getPitchSpeed() {
		return pitchSpeed;
	}

	public void setPitchSpeed(float pitchSpeed) {
		this.pitchSpeed = pitchSpeed;
	}

	public float getYawSpeed() {
		return yawSpeed;
	}

	public void setYawSpeed(float yawSpeed) {
		this.yawSpeed = yawSpeed;
	}

	public ShipCore getShipCore() {
		return spawner;
	}

	@Override
	public void derender() {
		if (group == null) {
			return;
		}
		// Saving the center first lets movement continue from the drawn position once the group is
		// dropped.
		setLocation(group.center);
		group = null;
	}

	/**
	 * -1 marks that no ship position has been recorded yet.
	 */
	private double lastPosition = -1;

	/**
	 * Speed grows with how far the ship moved since the last call: mod = 1 + distance, capped at
	 * 3. With a display speed of 3, a move of 0.5 gives 4.5 and a move of 5 gives the capped 9;
	 * the first call or no movement gives the base speed.
	 */
	public double adjustSpeed() {
		double distanceTraveled;
		/* first time run*/
		if (lastPosition == -1) {
			lastPosition = getShipCore().getSpacePosition();
			return getDisplayMoveSpeed();
		} else {
			distanceTraveled = Math.abs(lastPosition - getShipCore().getSpacePosition());
		}
		lastPosition = getShipCore().getSpacePosition();
		if (distanceTraveled > 0) {
			/* the further they travel the faster we need to move to make up for it. */
			double mod = 1 + distanceTraveled;
			if (mod > 3) {
				mod = 3;
			}
			return getDisplayMoveSpeed() * mod;
		}
		return getDisplayMoveSpeed();
	}

	@Override
	public void onRemove() {
		if (getShipCore() != null) {
			/* make sure its marked as gone */
			getShipCore().decorRoids.remove(this);
			getShipCore().incomingRoids.remove(this);
		}
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public int getCenterPieces() {
		return centerPieces;
	}

	public void setCenterPieces(int centerPieces) {
		this.centerPieces = centerPieces;
	}

	private boolean isCollectorLocked = false;

	public boolean isCollectorLocked() {
		return isCollectorLocked;
	}

	public void setCollectorLocked(boolean collectorLocked) {
		isCollectorLocked = collectorLocked;
	}
}
