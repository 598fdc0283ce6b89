// Stand-in for the Bukkit API (org.bukkit.entity.Vehicle), written from this project's callers.
package org.bukkit.entity;

public interface Vehicle extends Entity {
}
