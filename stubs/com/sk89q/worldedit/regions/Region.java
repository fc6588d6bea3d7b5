// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public interface Region extends Iterable<BlockVector3> {

	BlockVector3 getMinimumPoint();

	BlockVector3 getMaximumPoint();

	int getWidth();

	int getHeight();

	int getLength();

	boolean contains(BlockVector3 position);

}
