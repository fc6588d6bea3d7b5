package com.MT.triggersUtility.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * A click in an inventory made by TUInventory that is not an interface and carries a data string
 * (for example "Crafter").
 */
public class TUClickEvent extends Event {

	/**
	 * One list shared by all instances; getHandlerList must return this same list, or listeners
	 * registered for this event are never called.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final Inventory inventory;
	private final InventoryClickEvent event;

	public TUClickEvent(Inventory inventory, String data, InventoryClickEvent event) {
		this.inventory = inventory;
		this.event = event;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public InventoryClickEvent getEvent() {
		return event;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

}
