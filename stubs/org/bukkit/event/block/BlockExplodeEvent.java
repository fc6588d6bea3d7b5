// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.ExplosionResult;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class BlockExplodeEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final List<Block> blocks;
	private float yield;
	private boolean cancel;

	/**
	 * The blockState and result arguments are ignored here, while Bukkit keeps them for
	 * getExplodedBlockState and getExplosionResult.
	 */
	public BlockExplodeEvent(Block what, BlockState blockState, List<Block> blocks, float yield, ExplosionResult result) {
		super(what);
		this.blocks = blocks;
		this.yield = yield;
	}

	public List<Block> blockList() { return blocks; }
	public void setYield(float yield) { this.yield = yield; }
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
