// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event;

public class EventException extends Exception {

	private static final long serialVersionUID = 3532808232324183999L;

	public EventException(Throwable cause) {
		super(cause);
	}
}
