// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.util;

public class Vector implements Cloneable {

	protected double x;
	protected double y;
	protected double z;

	public Vector() {
	}

	public Vector(int x, int y, int z) {
		this((double) x, (double) y, (double) z);
	}

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getZ() { return z; }
	public int getBlockX() { return (int) Math.floor(x); }
	public int getBlockY() { return (int) Math.floor(y); }
	public int getBlockZ() { return (int) Math.floor(z); }
	public Vector setY(double y) { this.y = y; return this; }

	public Vector add(Vector v) { x += v.x; y += v.y; z += v.z; return this; }
	public Vector subtract(Vector v) { x -= v.x; y -= v.y; z -= v.z; return this; }
	public Vector multiply(int m) { return multiply((double) m); }
	public Vector multiply(float m) { return multiply((double) m); }
	public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }

	public double length() { return Math.sqrt(lengthSquared()); }
	public double lengthSquared() { return x * x + y * y + z * z; }

	public Vector normalize() {
		double length = length();
		x /= length;
		y /= length;
		z /= length;
		return this;
	}

	@Override
	public Vector clone() {
		try {
			return (Vector) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Vector)) return false;
		Vector o = (Vector) obj;
		return Math.abs(x - o.x) < 1e-6 && Math.abs(y - o.y) < 1e-6 && Math.abs(z - o.z) < 1e-6;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(x));
		hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(y));
		hash = 79 * hash + Long.hashCode(Double.doubleToLongBits(z));
		return hash;
	}

	@Override
	public String toString() {
		return x + "," + y + "," + z;
	}
}
