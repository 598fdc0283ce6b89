// Stand-in for the Bukkit API (org.bukkit.Nameable), written from this project's callers.
package org.bukkit;

public interface Nameable {
    void setCustomName(String name);
}
