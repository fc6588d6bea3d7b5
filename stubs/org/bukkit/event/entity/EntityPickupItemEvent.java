// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	private final Item item;
	private boolean cancel;

	/**
	 * The remaining argument is dropped here, while Bukkit keeps it for getRemaining.
	 */
	public EntityPickupItemEvent(LivingEntity entity, Item item, int remaining) {
		super(entity);
		this.item = item;
	}

	@Override
	public LivingEntity getEntity() { return (LivingEntity) entity; }
	public Item getItem() { return item; }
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
