// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The listeners of one event class, kept in priority order. */
public class HandlerList {

	private static final List<HandlerList> allLists = new ArrayList<HandlerList>();

	private final List<RegisteredListener> listeners = new ArrayList<RegisteredListener>();

	public HandlerList() {
		synchronized (allLists) {
			allLists.add(this);
		}
	}

	/**
	 * Registering the same listener twice keeps both here, where Bukkit throws
	 * IllegalStateException.
	 */
	public synchronized void register(RegisteredListener listener) {
		listeners.add(listener);
		listeners.sort(Comparator.comparingInt(l -> l.getPriority().getSlot()));
	}

	public synchronized void unregister(Plugin plugin) {
		listeners.removeIf(l -> l.getPlugin().equals(plugin));
	}

	public synchronized void unregister(Listener listener) {
		listeners.removeIf(l -> l.getListener() == listener);
	}

	public synchronized RegisteredListener[] getRegisteredListeners() {
		return listeners.toArray(new RegisteredListener[0]);
	}

	public static void unregisterAll(Plugin plugin) {
		synchronized (allLists) {
			for (HandlerList list : allLists) list.unregister(plugin);
		}
	}

	public static void unregisterAll(Listener listener) {
		synchronized (allLists) {
			for (HandlerList list : allLists) list.unregister(listener);
		}
	}
}
