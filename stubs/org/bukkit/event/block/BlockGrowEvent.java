// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockGrowEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private boolean cancel;

	/**
	 * The newState argument is dropped here, while Bukkit keeps it for getNewState.
	 */
	public BlockGrowEvent(Block block, BlockState newState) {
		super(block);
	}

	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
