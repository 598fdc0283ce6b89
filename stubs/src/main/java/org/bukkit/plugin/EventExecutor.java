// Stand-in for the Bukkit API (org.bukkit.plugin.EventExecutor), written from this project's callers.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface EventExecutor {
    void execute(Listener listener, Event event);
}
