// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.extent;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

/**
 * Something blocks can be read from and written to.
 */
public interface Extent {

	BlockVector3 getMinimumPoint();

	BlockVector3 getMaximumPoint();

	BaseBlock getFullBlock(BlockVector3 position);

	<B extends BlockStateHolder<B>> boolean setBlock(BlockVector3 position, B block) throws WorldEditException;

}
