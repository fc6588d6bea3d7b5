// Stand-in for the Bukkit API: only what this plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task);
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);
	void cancelTask(int taskId);
	void cancelTasks(Plugin plugin);
	boolean isCurrentlyRunning(int taskId);
	boolean isQueued(int taskId);
	BukkitTask runTask(Plugin plugin, Runnable task);
	BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
	BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
	BukkitTask runTaskLaterAsynchronously(Plugin plugin, Runnable task, long delay);
	BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
	BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period);
}
