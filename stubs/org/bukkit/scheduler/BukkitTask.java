// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.scheduler;

public interface BukkitTask {
	int getTaskId();
	boolean isCancelled();
	void cancel();
}
