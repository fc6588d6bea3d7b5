package com.MT.triggersUtility.Events;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fired once a second by MineMain; getTime is the number of seconds counted so far.
 */
public class ServerTimeUpdate extends Event {

	/**
	 * Bukkit requires each event class to expose one shared handler list, both per instance and
	 * through a static getHandlerList.
	 */
	private static final HandlerList handlers = new HandlerList();

	private final int time;

	public ServerTimeUpdate(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}

	public static HandlerList getHandlerList() {
		return handlers;
	}

}
