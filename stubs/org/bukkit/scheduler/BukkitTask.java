// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {
	int getTaskId();
	Plugin getOwner();
	boolean isSync();
	boolean isCancelled();
	void cancel();
}
