// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityInteractEvent extends EntityEvent implements Cancellable {

	private static final HandlerList handlers = new HandlerList();
	protected Block block;
	private boolean cancel;

	public EntityInteractEvent(Entity entity, Block block) {
		super(entity);
		this.block = block;
	}

	public Block getBlock() { return block; }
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
