// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.math;

public record BlockVector3(int x, int y, int z) {

	public static final BlockVector3 ZERO = new BlockVector3(0, 0, 0);

	public static BlockVector3 at(int x, int y, int z) {
		return new BlockVector3(x, y, z);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public BlockVector3 add(BlockVector3 other) {
		return at(x + other.x, y + other.y, z + other.z);
	}

	public BlockVector3 subtract(BlockVector3 other) {
		return at(x - other.x, y - other.y, z - other.z);
	}

	public BlockVector3 getMinimum(BlockVector3 other) {
		return at(Math.min(x, other.x), Math.min(y, other.y), Math.min(z, other.z));
	}

	public BlockVector3 getMaximum(BlockVector3 other) {
		return at(Math.max(x, other.x), Math.max(y, other.y), Math.max(z, other.z));
	}

}
