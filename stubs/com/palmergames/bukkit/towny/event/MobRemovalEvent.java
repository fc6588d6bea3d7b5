// Stand-in for Towny: only what this plug-in calls, plus the set-up calls a test needs.
package com.palmergames.bukkit.towny.event;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired before Towny removes a mob from a town; cancelling keeps the mob.
 */
public class MobRemovalEvent extends Event implements Cancellable {

	private static final HandlerList handlers = new HandlerList();

	private final Entity entity;
	private boolean cancelled;

	public MobRemovalEvent(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

}
