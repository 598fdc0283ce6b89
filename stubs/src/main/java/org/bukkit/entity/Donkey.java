// Stand-in for the Bukkit API (org.bukkit.entity.Donkey), written from this project's callers.
package org.bukkit.entity;

public interface Donkey extends ChestedHorse {
}
