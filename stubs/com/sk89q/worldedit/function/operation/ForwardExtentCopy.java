// Stand-in for WorldEdit: only what this plug-in calls.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

/**
 * Copies the blocks (with their block-entity data) of a region from one extent to another, moved so
 * the region's minimum point lands on "to". The stand-in copies blocks only: entities are not
 * copied even when setCopyingEntities(true) is asked for.
 */
public class ForwardExtentCopy implements Operation {

	private final Extent source;
	private final Region region;
	private final BlockVector3 from;
	private final Extent destination;
	private final BlockVector3 to;
	private boolean copyingEntities = true;
	private boolean cancelled;

	public ForwardExtentCopy(Extent source, Region region, Extent destination, BlockVector3 to) {
		this(source, region, region.getMinimumPoint(), destination, to);
	}

	public ForwardExtentCopy(Extent source, Region region, BlockVector3 from, Extent destination, BlockVector3 to) {
		this.source = source;
		this.region = region;
		this.from = from;
		this.destination = destination;
		this.to = to;
	}

	public void setCopyingEntities(boolean copyingEntities) {
		this.copyingEntities = copyingEntities;
	}

	@Override
	public Operation resume(RunContext run) throws WorldEditException {
		for (BlockVector3 position : region) {
			if (cancelled) {
				break;
			}
			destination.setBlock(position.subtract(from).add(to), source.getFullBlock(position));
		}
		return null;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

}
