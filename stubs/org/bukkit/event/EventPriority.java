// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event;

public enum EventPriority {
	LOWEST(0), LOW(1), NORMAL(2), HIGH(3), HIGHEST(4), MONITOR(5);

	private final int slot;

	EventPriority(int slot) {
		this.slot = slot;
	}

	public int getSlot() {
		return slot;
	}
}
