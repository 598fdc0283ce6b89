// Stand-in for the Bukkit API (org.bukkit.event.EventPriority), written from this project's callers.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
