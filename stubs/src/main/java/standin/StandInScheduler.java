// Stand-in server: the scheduler: tasks run on the main thread at their tick; async tasks run on other threads and are
// waited for before a tick ends.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable body;
        private final long period;
        private long due;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable body, long due, long period) {
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    private synchronized BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        Task task = new Task(plugin, body, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 1, -1);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, whereas the host runs such a task once; a
        // period of 0 becomes 1 in both.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    @Override
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable body) {
        Task task = new Task(plugin, body, currentTick, -1);
        running.add(async.submit(() -> run(task)));
        return task;
    }

    synchronized void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> {
            if (t.plugin == plugin) t.cancel();
        });
    }

    private void run(Task task) {
        if (task.cancelled) return;
        try {
            task.body.run();
        } catch (Throwable e) {
            task.plugin.getLogger().log(Level.WARNING, "Task of " + task.plugin.getName() + " threw an exception", e);
        }
    }

    /** One tick: the due tasks in the order they were scheduled, then every async task, including those started meanwhile. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) {
                if (t.due <= currentTick) due.add(t);
            }
        }
        for (Task task : due) {
            run(task);
            synchronized (this) {
                if (task.period > 0) {
                    task.due = currentTick + task.period;
                } else {
                    tasks.remove(task);
                }
            }
        }
        // The host never holds a tick back for async tasks, so code that passes here may still
        // race on the real server.
        awaitAsync();
    }

    /** Ticks until no one-shot task waits (at most {@code limit} ticks); timers do not count. */
    public void settle(int limit) {
        for (int i = 0; i < limit; i++) {
            tick();
            synchronized (this) {
                if (tasks.stream().noneMatch(t -> t.period <= 0 && !t.cancelled)) return;
            }
        }
    }

    /** Waits until no async task is running. */
    public void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (this) {
                running.removeIf(Future::isDone);
                if (running.isEmpty()) return;
                next = running.get(0);
            }
            try {
                next.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (java.util.concurrent.ExecutionException e) {
                // run() logs what a task throws.
            }
        }
    }
}
