// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
	void cancelTask(int taskId);
	void cancelTasks(Plugin plugin);
	BukkitTask runTask(Plugin plugin, Runnable task);
	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
