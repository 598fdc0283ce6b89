// Stand-in for the Bukkit API (org.bukkit.entity.Tameable), written from this project's callers.
package org.bukkit.entity;

public interface Tameable extends LivingEntity {
    boolean isTamed();

    void setTamed(boolean tamed);

    AnimalTamer getOwner();

    void setOwner(AnimalTamer owner);
}
