// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The box between two corners, both included.
 */
public class CuboidRegion implements Region {

	private final World world;
	private final BlockVector3 pos1;
	private final BlockVector3 pos2;

	public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) {
		this(null, pos1, pos2);
	}

	public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
		this.world = world;
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		return pos1.getMinimum(pos2);
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return pos1.getMaximum(pos2);
	}

	@Override
	public int getWidth() {
		return getMaximumPoint().x() - getMinimumPoint().x() + 1;
	}

	@Override
	public int getHeight() {
		return getMaximumPoint().y() - getMinimumPoint().y() + 1;
	}

	@Override
	public int getLength() {
		return getMaximumPoint().z() - getMinimumPoint().z() + 1;
	}

	@Override
	public boolean contains(BlockVector3 position) {
		BlockVector3 min = getMinimumPoint();
		BlockVector3 max = getMaximumPoint();
		return position.x() >= min.x() && position.x() <= max.x() && position.y() >= min.y() && position.y() <= max.y()
				&& position.z() >= min.z() && position.z() <= max.z();
	}

	/**
	 * Walks x fastest, then z, then y.
	 */
	@Override
	public Iterator<BlockVector3> iterator() {
		BlockVector3 min = getMinimumPoint();
		BlockVector3 max = getMaximumPoint();
		return new Iterator<BlockVector3>() {
			private int x = min.x();
			private int y = min.y();
			private int z = min.z();

			@Override
			public boolean hasNext() {
				return y <= max.y();
			}

			@Override
			public BlockVector3 next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				BlockVector3 current = BlockVector3.at(x, y, z);
				x++;
				if (x > max.x()) {
					x = min.x();
					z++;
					if (z > max.z()) {
						z = min.z();
						y++;
					}
				}
				return current;
			}
		};
	}

}
