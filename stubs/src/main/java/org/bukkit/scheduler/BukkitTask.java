// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask), written from this project's callers.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
