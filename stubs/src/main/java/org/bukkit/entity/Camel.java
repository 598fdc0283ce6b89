// Stand-in for the Bukkit API (org.bukkit.entity.Camel), written from this project's callers.
package org.bukkit.entity;

public interface Camel extends AbstractHorse {
}
