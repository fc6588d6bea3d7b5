// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.util.Vector;

public class Location implements Cloneable, ConfigurationSerializable {

	/**
	 * Held directly here, so getWorld always returns the world that was passed in; Bukkit holds
	 * the world weakly and its getWorld throws IllegalArgumentException once that world has been
	 * unloaded.
	 */
	private World world;
	private double x;
	private double y;
	private double z;
	private float yaw;
	private float pitch;

	public Location(World world, double x, double y, double z) {
		this(world, x, y, z, 0, 0);
	}

	public Location(World world, double x, double y, double z, float yaw, float pitch) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}

	public World getWorld() { return world; }
	public void setWorld(World world) { this.world = world; }
	public Chunk getChunk() { return world.getChunkAt(this); }
	public Block getBlock() { return world.getBlockAt(this); }

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public void setX(double x) { this.x = x; }
	public void setY(double y) { this.y = y; }
	public void setZ(double z) { this.z = z; }
	public int getBlockX() { return locToBlock(x); }
	public int getBlockY() { return locToBlock(y); }
	public int getBlockZ() { return locToBlock(z); }
	public float getYaw() { return yaw; }
	public float getPitch() { return pitch; }
	public void setYaw(float yaw) { this.yaw = yaw; }
	public void setPitch(float pitch) { this.pitch = pitch; }

	public static int locToBlock(double loc) {
		return (int) Math.floor(loc);
	}

	/** Unit vector pointing where yaw and pitch look. */
	public Vector getDirection() {
		double rotX = Math.toRadians(yaw);
		double rotY = Math.toRadians(pitch);
		double xz = Math.cos(rotY);
		return new Vector(-xz * Math.sin(rotX), -Math.sin(rotY), xz * Math.cos(rotX));
	}

	public Location setDirection(Vector vector) {
		double vx = vector.getX();
		double vz = vector.getZ();
		if (vx == 0 && vz == 0) {
			pitch = vector.getY() > 0 ? -90 : 90;
			return this;
		}
		double theta = Math.atan2(-vx, vz);
		yaw = (float) Math.toDegrees((theta + 2 * Math.PI) % (2 * Math.PI));
		double xz = Math.sqrt(vx * vx + vz * vz);
		pitch = (float) Math.toDegrees(Math.atan(-vector.getY() / xz));
		return this;
	}

	public Location add(double x, double y, double z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Location add(Location other) {
		// This stub has no same-world check and adds the coordinates anyway, while Bukkit throws
		// IllegalArgumentException when the two locations are in different worlds.
		return add(other.x, other.y, other.z);
	}

	public Location add(Vector vec) {
		return add(vec.getX(), vec.getY(), vec.getZ());
	}

	public Location subtract(double x, double y, double z) {
		return add(-x, -y, -z);
	}

	public Location subtract(Location other) {
		// As with add, locations in different worlds are subtracted here without complaint, where
		// Bukkit throws IllegalArgumentException.
		return add(-other.x, -other.y, -other.z);
	}

	public double length() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	public double distance(Location o) {
		return Math.sqrt(distanceSquared(o));
	}

	public double distanceSquared(Location o) {
		if (o == null) throw new IllegalArgumentException("Cannot measure distance to a null location");
		if (o.world == null || world == null) throw new IllegalArgumentException("Cannot measure distance to a null world");
		if (o.world != world) throw new IllegalArgumentException("Cannot measure distance between " + world.getName() + " and " + o.world.getName());
		double dx = x - o.x, dy = y - o.y, dz = z - o.z;
		return dx * dx + dy * dy + dz * dz;
	}

	public Vector toVector() {
		return new Vector(x, y, z);
	}

	@Override
	public Location clone() {
		try {
			return (Location) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Location)) return false;
		Location o = (Location) obj;
		return world == o.world && Double.doubleToLongBits(x) == Double.doubleToLongBits(o.x)
				&& Double.doubleToLongBits(y) == Double.doubleToLongBits(o.y)
				&& Double.doubleToLongBits(z) == Double.doubleToLongBits(o.z)
				&& Float.floatToIntBits(yaw) == Float.floatToIntBits(o.yaw)
				&& Float.floatToIntBits(pitch) == Float.floatToIntBits(o.pitch);
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 19 * hash + (world != null ? world.hashCode() : 0);
		hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(x));
		hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(y));
		hash = 19 * hash + Long.hashCode(Double.doubleToLongBits(z));
		hash = 19 * hash + Float.floatToIntBits(pitch);
		hash = 19 * hash + Float.floatToIntBits(yaw);
		return hash;
	}

	@Override
	public String toString() {
		return "Location{world=" + (world == null ? null : "CraftWorld{name=" + world.getName() + "}") + ",x=" + x + ",y=" + y + ",z=" + z
				+ ",pitch=" + pitch + ",yaw=" + yaw + "}";
	}

	@Override
	public Map<String, Object> serialize() {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (world != null) data.put("world", world.getName());
		data.put("x", x);
		data.put("y", y);
		data.put("z", z);
		data.put("yaw", yaw);
		data.put("pitch", pitch);
		return data;
	}

	public static Location deserialize(Map<String, Object> args) {
		// A world name that matches no loaded world leaves the world null here, whereas Bukkit
		// throws IllegalArgumentException for an unknown world.
		World world = args.containsKey("world") ? Bukkit.getWorld((String) args.get("world")) : null;
		return new Location(world, ((Number) args.get("x")).doubleValue(), ((Number) args.get("y")).doubleValue(),
				((Number) args.get("z")).doubleValue(), ((Number) args.get("yaw")).floatValue(), ((Number) args.get("pitch")).floatValue());
	}
}
