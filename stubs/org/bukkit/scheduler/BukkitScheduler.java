// Stand-in for Bukkit's scheduler: each tick() runs the tasks that are due on the calling thread.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<>();
	private long tick;

	private static final class Task {
		JavaPlugin plugin;
		Runnable runnable;
		long due;
		long period;
	}

	/**
	 * Runs later on the thread calling tick, where Bukkit uses a worker thread.
	 */
	public void runTaskAsynchronously(JavaPlugin plugin, Runnable runnable) {
		runTaskTimerAsynchronously(plugin, runnable, 0, 0);
	}

	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.plugin = plugin;
		task.runnable = runnable;
		task.due = tick + Math.max(delay, 1);
		task.period = period;
		tasks.add(task);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.removeIf(task -> task.plugin == plugin);
	}

	public void tick() {
		tick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due > tick) continue;
			if (task.period > 0) task.due = tick + task.period;
			else tasks.remove(task);
			try {
				task.runnable.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
