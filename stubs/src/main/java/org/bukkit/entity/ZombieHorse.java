// Stand-in for the Bukkit API (org.bukkit.entity.ZombieHorse), written from this project's callers.
package org.bukkit.entity;

public interface ZombieHorse extends AbstractHorse {
}
