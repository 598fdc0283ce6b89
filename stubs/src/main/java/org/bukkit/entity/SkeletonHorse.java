// Stand-in for the Bukkit API (org.bukkit.entity.SkeletonHorse), written from this project's callers.
package org.bukkit.entity;

public interface SkeletonHorse extends AbstractHorse {
}
