// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockStateHolder;

/**
 * Reads and writes the blocks of one world straight away (no undo history, nothing queued).
 */
public class EditSession implements Extent, AutoCloseable {

	private final World world;

	EditSession(World world) {
		this.world = world;
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		return world.getMinimumPoint();
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return world.getMaximumPoint();
	}

	@Override
	public BaseBlock getFullBlock(BlockVector3 position) {
		return world.getFullBlock(position);
	}

	@Override
	public <B extends BlockStateHolder<B>> boolean setBlock(BlockVector3 position, B block) throws WorldEditException {
		return world.setBlock(position, block);
	}

	/**
	 * Empty here; WorldEdit's close flushes queued edits.
	 */
	@Override
	public void close() {
	}

}
