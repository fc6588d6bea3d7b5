// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.block;

import org.bukkit.util.Vector;

public enum BlockFace {
	NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0),
	NORTH_EAST(NORTH, EAST), NORTH_WEST(NORTH, WEST), SOUTH_EAST(SOUTH, EAST), SOUTH_WEST(SOUTH, WEST),
	SELF(0, 0, 0);

	private final int modX;
	private final int modY;
	private final int modZ;

	BlockFace(int modX, int modY, int modZ) {
		this.modX = modX;
		this.modY = modY;
		this.modZ = modZ;
	}

	BlockFace(BlockFace a, BlockFace b) {
		this(a.modX + b.modX, a.modY + b.modY, a.modZ + b.modZ);
	}

	public int getModX() { return modX; }
	public int getModY() { return modY; }
	public int getModZ() { return modZ; }

	public Vector getDirection() {
		Vector direction = new Vector(modX, modY, modZ);
		if (modX != 0 || modY != 0 || modZ != 0) direction.normalize();
		return direction;
	}

	public BlockFace getOppositeFace() {
		switch (this) {
		case NORTH: return SOUTH;
		case SOUTH: return NORTH;
		case EAST: return WEST;
		case WEST: return EAST;
		case UP: return DOWN;
		case DOWN: return UP;
		case NORTH_EAST: return SOUTH_WEST;
		case NORTH_WEST: return SOUTH_EAST;
		case SOUTH_EAST: return NORTH_WEST;
		case SOUTH_WEST: return NORTH_EAST;
		default: return SELF;
		}
	}
}
