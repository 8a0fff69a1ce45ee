// Stand-in for Bukkit's org.bukkit.scheduler.BukkitScheduler: tasks run on the server's ticks (async ones too),
// those due on the same tick in the order they were scheduled, never inside the call that schedules them.
package org.bukkit.scheduler;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final PriorityQueue<BukkitTask> tasks =
        new PriorityQueue<>(Comparator.comparingLong((BukkitTask task) -> task.nextRun).thenComparingInt(task -> task.id));
    private final Logger logger;
    private long currentTick;
    private int nextId;

    public BukkitScheduler(Logger logger) {
        this.logger = logger;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return schedule(task, 0, -1);
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(nextId++, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** One server tick: runs every task that is due. */
    public void tick() {
        currentTick++;
        while (!tasks.isEmpty() && tasks.peek().nextRun <= currentTick) {
            BukkitTask task = tasks.poll();
            if (task.isCancelled()) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "A scheduled task threw an exception", e);
            }
            if (task.period > 0 && !task.isCancelled()) {
                task.nextRun = currentTick + task.period;
                tasks.add(task);
            }
        }
    }
}
