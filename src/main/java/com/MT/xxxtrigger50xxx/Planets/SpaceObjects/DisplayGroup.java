/*
 * DisplayGroup turns a set of display entities as one rigid body around a shared center. It
 * records each display's offset and facing at construction, keeps running yaw and pitch totals,
 * and on every rotation rebuilds each position from those originals, so repeated small steps don't
 * pile up rounding error. Reassigning center between calls moves the whole group.
 */
package com.MT.xxxtrigger50xxx.Planets.SpaceObjects;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.util.Vector;

public class DisplayGroup {

	/**
	 * Public and reassigned by callers to move the group; the next rotate call places the displays
	 * around the new value.
	 */
	public Location center;

	private final Map<Display, Vector> offsets = new HashMap<>();
	private final Map<Display, Vector> baseDirections = new HashMap<>();

	private float totalYaw = 0;
	private float totalPitch = 0;

	public DisplayGroup(Location center, Collection<Display> entities) {
		this.center = center.clone();

		for (Display entity : entities) {
			// Offsets are measured from the center passed to the constructor, before any later
			// change to center.
			Vector offset = entity.getLocation().toVector().subtract(center.toVector());
			offsets.put(entity, offset);
			baseDirections.put(entity, entity.getLocation().getDirection());
		}
	}



	/**
	 * Adds the deltas to the totals and teleports every display; returns true when any display
	 * ends at a pitch of exactly ±90, and those displays teleport with no interpolation.
	 */
	public boolean rotate(float yawDelta, float pitchDelta) {
		totalYaw += yawDelta;
		totalPitch += pitchDelta;

		double yawRad = Math.toRadians(totalYaw);
		double pitchRad = Math.toRadians(totalPitch);

		double cosYaw = Math.cos(yawRad);
		double sinYaw = Math.sin(yawRad);
		double cosPitch = Math.cos(pitchRad);
		double sinPitch = Math.sin(pitchRad);

		boolean max = false;

		for (Map.Entry<Display, Vector> entry : offsets.entrySet()) {
			Display entity = entry.getKey();
			Vector originalOffset = entry.getValue();
			Vector baseDirection = baseDirections.get(entity);


			Vector rotatedOffset = rotateVector(originalOffset, cosYaw, sinYaw, cosPitch, sinPitch);
			Vector rotatedDirection = rotateVector(baseDirection, cosYaw, sinYaw, cosPitch, sinPitch).normalize();


			Location newLoc = center.clone().add(rotatedOffset);
			newLoc.setDirection(rotatedDirection);

			if (Math.abs(newLoc.getPitch()) == 90) {
				//no transition when the pitch points straight up or down
				entity.setTeleportDuration(0);
			} else {
				entity.setTeleportDuration(20);
			}

			entity.teleport(newLoc);

			if (max == false && Math.abs(newLoc.getPitch()) == 90) {
				max = true;
			}
		}
		return max;
	}

	public void rotateViaTeleport(float yawDelta, float pitchDelta) {
		totalYaw += yawDelta;
		totalPitch += pitchDelta;

		double yawRad = Math.toRadians(totalYaw);
		double pitchRad = Math.toRadians(totalPitch);

		double cosYaw = Math.cos(yawRad);
		double sinYaw = Math.sin(yawRad);
		double cosPitch = Math.cos(pitchRad);
		double sinPitch = Math.sin(pitchRad);

		for (Map.Entry<Display, Vector> entry : offsets.entrySet()) {
			Display entity = entry.getKey();
			Vector originalOffset = entry.getValue();
			Vector baseDirection = baseDirections.get(entity);


			Vector rotatedOffset = rotateVector(originalOffset, cosYaw, sinYaw, cosPitch, sinPitch);
			Vector rotatedDirection = rotateVector(baseDirection, cosYaw, sinYaw, cosPitch, sinPitch).normalize();


			Location newLoc = center.clone().add(rotatedOffset);
			newLoc.setDirection(rotatedDirection);

			// Teleports with whatever duration the display already had, then sets 20 for the moves
			// that follow.
			entity.teleport(newLoc);
			entity.setTeleportDuration(20);
		}
	}

	private Vector rotateVector(Vector vec, double cosYaw, double sinYaw, double cosPitch, double sinPitch) {
		double x = vec.getX();
		double y = vec.getY();
		double z = vec.getZ();


		// Pitch turns the vector about the x axis first, then yaw turns it about the y axis. An
		// offset of (0, 0, 1) with pitch 90 and yaw 0 becomes (0, -1, 0).
		double y1 = (y * cosPitch) - (z * sinPitch);
		double z1 = (y * sinPitch) + (z * cosPitch);


		double x2 = (x * cosYaw) - (z1 * sinYaw);
		double z2 = (x * sinYaw) + (z1 * cosYaw);

		return new Vector(x2, y1, z2);
	}

}
