// Stand-in for the Bukkit API (org.bukkit.event.Cancellable), written from this project's callers.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
