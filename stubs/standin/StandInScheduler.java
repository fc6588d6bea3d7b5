// Stand-in for the Bukkit API: a scheduler that runs tasks on the server's ticks.
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Every task runs on the one server thread, "asynchronous" ones too. A task scheduled with delay d
 * during tick t runs in tick t + max(d, 1); a repeating task then every period ticks (at least 1).
 */
public class StandInScheduler implements BukkitScheduler {

	private final StandInServer server;
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int nextId = 1;
	private long currentTick;
	private Task running;

	StandInScheduler(StandInServer server) {
		this.server = server;
	}

	final class Task implements BukkitTask {
		private final int id;
		private final Plugin owner;
		private final Runnable runnable;
		private final long period;
		private final boolean sync;
		private long nextRun;
		private boolean cancelled;

		Task(Plugin owner, Runnable runnable, long delay, long period, boolean sync) {
			this.id = nextId++;
			this.owner = owner;
			this.runnable = runnable;
			this.period = period;
			this.sync = sync;
			this.nextRun = currentTick + Math.max(delay, 1);
		}

		public int getTaskId() { return id; }
		public boolean isCancelled() { return cancelled; }

		public void cancel() {
			cancelTask(id);
		}
	}

	private BukkitTask add(Plugin plugin, Runnable task, long delay, long period, boolean sync) {
		if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
		if (task == null) throw new IllegalArgumentException("Task cannot be null");
		// Bukkit throws IllegalPluginAccessException here, not IllegalStateException, so a catch
		// for that type does not catch this stub's exception.
		if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
		Task added = new Task(plugin, task, delay, period, sync);
		tasks.put(added.id, added);
		return added;
	}

	/** Advances one tick and runs the tasks due, in the order they were scheduled. */
	void tick() {
		currentTick++;
		List<Task> due = new ArrayList<Task>();
		for (Task task : tasks.values()) {
			if (task.nextRun <= currentTick) due.add(task);
		}
		for (Task task : due) {
			if (task.cancelled) continue;
			running = task;
			try {
				task.runnable.run();
			} catch (Throwable ex) {
				server.error("Task #" + task.id + " for " + task.owner.getName() + " generated an exception", ex);
			} finally {
				running = null;
			}
			if (task.period > 0 && !task.cancelled) {
				task.nextRun = currentTick + task.period;
			} else {
				task.cancelled = task.cancelled || task.period <= 0;
				tasks.remove(task.id);
			}
		}
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return add(plugin, task, delay, -1, true).getTaskId();
	}

	public void cancelTask(int taskId) {
		Task task = tasks.remove(taskId);
		if (task != null) task.cancelled = true;
	}

	public void cancelTasks(Plugin plugin) {
		for (Iterator<Task> it = tasks.values().iterator(); it.hasNext();) {
			Task task = it.next();
			if (task.owner.equals(plugin)) {
				task.cancelled = true;
				it.remove();
			}
		}
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return add(plugin, task, 0, -1, true);
	}

	public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
		return add(plugin, task, delay, -1, true);
	}

	public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		return add(plugin, task, delay, Math.max(period, 1), true);
	}
}
