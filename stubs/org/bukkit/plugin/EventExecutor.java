// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.Listener;

public interface EventExecutor {
	void execute(Listener listener, Event event) throws EventException;
}
