// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class BlockDamageEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	private final BlockFace blockFace;
	private final ItemStack itemstack;
	private boolean cancel;

	/**
	 * The instaBreak argument is dropped in this stub, while Bukkit keeps it for getInstaBreak.
	 */
	public BlockDamageEvent(Player player, Block block, BlockFace blockFace, ItemStack itemInHand, boolean instaBreak) {
		super(block);
		this.player = player;
		this.blockFace = blockFace;
		this.itemstack = itemInHand;
	}

	public Player getPlayer() { return player; }
	public BlockFace getBlockFace() { return blockFace; }
	public ItemStack getItemInHand() { return itemstack; }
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
