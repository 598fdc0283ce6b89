// Stand-in for the Bukkit API (org.bukkit.entity.Ageable), written from this project's callers.
package org.bukkit.entity;

public interface Ageable extends LivingEntity {
    void setAdult();
}
