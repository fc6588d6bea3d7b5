// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Extends BlockEvent directly, so unlike Bukkit's BlockBreakEvent, which extends BlockExpEvent, it
 * carries no experience to drop.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	private boolean dropItems;
	private boolean cancel;

	public BlockBreakEvent(Block theBlock, Player player) {
		super(theBlock);
		this.player = player;
		this.dropItems = true;
	}

	public Player getPlayer() { return player; }
	public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }
	public boolean isDropItems() { return dropItems; }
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
