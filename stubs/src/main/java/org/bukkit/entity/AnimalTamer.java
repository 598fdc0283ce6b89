// Stand-in for the Bukkit API (org.bukkit.entity.AnimalTamer), written from this project's callers.
package org.bukkit.entity;

import java.util.UUID;

public interface AnimalTamer {
    String getName();

    UUID getUniqueId();
}
