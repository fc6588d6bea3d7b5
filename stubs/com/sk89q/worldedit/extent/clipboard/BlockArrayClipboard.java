// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockStateHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Blocks of one region, kept at their original coordinates; unset positions are air.
 */
public class BlockArrayClipboard implements Clipboard {

	private static final BaseBlock AIR = BlockState.get("minecraft:air").toBaseBlock();

	private final Region region;
	private BlockVector3 origin;
	private final Map<BlockVector3, BaseBlock> blocks = new HashMap<>();

	public BlockArrayClipboard(Region region) {
		this.region = region;
		this.origin = region.getMinimumPoint();
	}

	@Override
	public Region getRegion() {
		return region;
	}

	@Override
	public BlockVector3 getDimensions() {
		return region.getMaximumPoint().subtract(region.getMinimumPoint()).add(BlockVector3.at(1, 1, 1));
	}

	@Override
	public BlockVector3 getOrigin() {
		return origin;
	}

	@Override
	public void setOrigin(BlockVector3 origin) {
		this.origin = origin;
	}

	@Override
	public BlockVector3 getMinimumPoint() {
		return region.getMinimumPoint();
	}

	@Override
	public BlockVector3 getMaximumPoint() {
		return region.getMaximumPoint();
	}

	@Override
	public BaseBlock getFullBlock(BlockVector3 position) {
		return blocks.getOrDefault(position, AIR);
	}

	@Override
	public <B extends BlockStateHolder<B>> boolean setBlock(BlockVector3 position, B block) {
		if (!region.contains(position)) {
			return false;
		}
		blocks.put(position, block.toBaseBlock());
		return true;
	}

}
