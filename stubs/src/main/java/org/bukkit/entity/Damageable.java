// Stand-in for the Bukkit API (org.bukkit.entity.Damageable), written from this project's callers.
package org.bukkit.entity;

public interface Damageable extends Entity {
    double getHealth();

    void setHealth(double health);
}
