// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.inventory;

import java.util.Map;
import java.util.Set;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryDragEvent extends InventoryInteractEvent {

	private static final HandlerList handlers = new HandlerList();
	private final Map<Integer, ItemStack> addedItems;
	private ItemStack newCursor;

	/**
	 * The oldCursor and right arguments are dropped here, while Bukkit keeps them for getOldCursor
	 * and getType.
	 */
	public InventoryDragEvent(InventoryView what, ItemStack newCursor, ItemStack oldCursor, boolean right, Map<Integer, ItemStack> slots) {
		super(what);
		this.newCursor = newCursor;
		this.addedItems = slots;
	}

	public Set<Integer> getRawSlots() { return addedItems.keySet(); }
	public ItemStack getCursor() { return newCursor; }

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
