// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	protected boolean cancel;
	protected boolean canBuild;
	protected Block placedAgainst;
	protected BlockState replacedBlockState;
	protected ItemStack itemInHand;
	protected Player player;
	protected EquipmentSlot hand;

	/**
	 * Keeps placedAgainst and replacedBlockState, but unlike Bukkit offers no getBlockAgainst or
	 * getBlockReplacedState to read them back.
	 */
	public BlockPlaceEvent(Block placedBlock, BlockState replacedBlockState, Block placedAgainst, ItemStack itemInHand, Player thePlayer, boolean canBuild, EquipmentSlot hand) {
		super(placedBlock);
		this.placedAgainst = placedAgainst;
		this.itemInHand = itemInHand;
		this.player = thePlayer;
		this.replacedBlockState = replacedBlockState;
		this.canBuild = canBuild;
		this.hand = hand;
	}

	public boolean isCancelled() { return cancel; }
	public void setCancelled(boolean cancel) { this.cancel = cancel; }
	public Player getPlayer() { return player; }
	public Block getBlockPlaced() { return getBlock(); }
	public ItemStack getItemInHand() { return itemInHand; }
	public EquipmentSlot getHand() { return hand; }
	public boolean canBuild() { return canBuild; }

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
