// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event;

public abstract class Event {

	private String name;
	private final boolean async;

	public Event() {
		this(false);
	}

	public Event(boolean isAsync) {
		this.async = isAsync;
	}

	public String getEventName() {
		if (name == null) name = getClass().getSimpleName();
		return name;
	}

	public abstract HandlerList getHandlers();

	public enum Result {
		DENY, DEFAULT, ALLOW
	}
}
