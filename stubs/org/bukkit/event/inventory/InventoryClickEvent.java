// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {

	private static final HandlerList handlers = new HandlerList();
	private final ClickType click;
	private final InventoryAction action;
	private final SlotType slotType;
	private final int whichSlot;
	private final int rawSlot;
	private ItemStack current = null;
	/**
	 * Stays -1 because no constructor here takes a key, while Bukkit has one for NUMBER_KEY
	 * clicks.
	 */
	private int hotbarKey = -1;

	public InventoryClickEvent(InventoryView view, SlotType type, int slot, ClickType click, InventoryAction action) {
		super(view);
		this.slotType = type;
		this.rawSlot = slot;
		this.whichSlot = view.convertSlot(slot);
		this.click = click;
		this.action = action;
	}

	public ItemStack getCursor() {
		return getView().getCursor();
	}

	public ItemStack getCurrentItem() {
		if (slotType == SlotType.OUTSIDE) return current;
		return getView().getItem(rawSlot);
	}

	public void setCurrentItem(ItemStack stack) {
		if (slotType == SlotType.OUTSIDE) current = stack;
		else getView().setItem(rawSlot, stack);
	}

	public Inventory getClickedInventory() {
		return getView().getInventory(rawSlot);
	}

	public boolean isRightClick() { return click.isRightClick(); }
	public boolean isLeftClick() { return click.isLeftClick(); }
	public boolean isShiftClick() { return click.isShiftClick(); }
	public int getSlot() { return whichSlot; }
	public ClickType getClick() { return click; }

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}
}
