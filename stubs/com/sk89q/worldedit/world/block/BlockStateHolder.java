// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.world.block;

public interface BlockStateHolder<B extends BlockStateHolder<B>> {

	BlockType getBlockType();

	/**
	 * The block with its properties, e.g. "minecraft:chest[facing=north]".
	 */
	String getAsString();

	BaseBlock toBaseBlock();

}
