// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.Cancellable;

public abstract class BlockPistonEvent extends BlockEvent implements Cancellable {

	private boolean cancelled;
	private final BlockFace direction;

	public BlockPistonEvent(Block block, BlockFace direction) {
		super(block);
		this.direction = direction;
	}

	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
	public BlockFace getDirection() { return direction; }
}
