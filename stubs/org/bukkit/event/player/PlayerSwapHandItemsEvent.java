// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	/**
	 * No setters for either item here, unlike Bukkit.
	 */
	private ItemStack mainHandItem;
	private ItemStack offHandItem;
	private boolean cancelled;

	public PlayerSwapHandItemsEvent(Player player, ItemStack mainHandItem, ItemStack offHandItem) {
		super(player);
		this.mainHandItem = mainHandItem;
		this.offHandItem = offHandItem;
	}

	/** The item that goes into the main hand. */
	public ItemStack getMainHandItem() { return mainHandItem; }
	/** The item that goes into the off hand. */
	public ItemStack getOffHandItem() { return offHandItem; }
	public boolean isCancelled() { return cancelled; }
	public void setCancelled(boolean cancel) { this.cancelled = cancel; }

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
