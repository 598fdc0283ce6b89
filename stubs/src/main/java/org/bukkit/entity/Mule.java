// Stand-in for the Bukkit API (org.bukkit.entity.Mule), written from this project's callers.
package org.bukkit.entity;

public interface Mule extends ChestedHorse {
}
