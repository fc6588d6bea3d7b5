// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.world.block;

import org.enginehub.linbus.tree.LinCompoundTag;

/**
 * A block kind with its property values, kept as its text form "id[key=value,...]".
 */
public class BlockState implements BlockStateHolder<BlockState> {

	private final String state;

	private BlockState(String state) {
		this.state = state;
	}

	public static BlockState get(String state) {
		return new BlockState(state);
	}

	@Override
	public BlockType getBlockType() {
		int bracket = state.indexOf('[');
		return new BlockType(bracket < 0 ? state : state.substring(0, bracket));
	}

	@Override
	public String getAsString() {
		return state;
	}

	@Override
	public BaseBlock toBaseBlock() {
		return new BaseBlock(this, null);
	}

	public BaseBlock toBaseBlock(LinCompoundTag compoundTag) {
		return new BaseBlock(this, compoundTag);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof BlockState other && other.state.equals(state);
	}

	@Override
	public int hashCode() {
		return state.hashCode();
	}

	@Override
	public String toString() {
		return state;
	}

}
