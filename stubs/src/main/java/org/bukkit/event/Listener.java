// Stand-in for the Bukkit API (org.bukkit.event.Listener), written from this project's callers.
package org.bukkit.event;

public interface Listener {
}
