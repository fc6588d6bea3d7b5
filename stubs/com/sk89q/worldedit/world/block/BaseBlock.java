// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.world.block;

import org.enginehub.linbus.tree.LinCompoundTag;

/**
 * A block state together with its block-entity data (for containers: an "Items" list).
 */
public class BaseBlock implements BlockStateHolder<BaseBlock> {

	private final BlockState blockState;
	private final LinCompoundTag nbt;

	protected BaseBlock(BlockState blockState, LinCompoundTag nbt) {
		this.blockState = blockState;
		this.nbt = nbt;
	}

	@Override
	public BlockType getBlockType() {
		return blockState.getBlockType();
	}

	@Override
	public String getAsString() {
		return blockState.getAsString();
	}

	/**
	 * Null when the block has no block-entity data.
	 */
	public LinCompoundTag getNbt() {
		return nbt;
	}

	@Override
	public BaseBlock toBaseBlock() {
		return this;
	}

}
