// Stand-in for the Bukkit API (org.bukkit.event.HandlerList), written from this project's callers.
package org.bukkit.event;

public class HandlerList {
    public HandlerList() {
    }
}
