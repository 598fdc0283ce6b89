// Stand-in for the Bukkit API (org.bukkit.Chunk), written from this project's callers.
package org.bukkit;

import org.bukkit.entity.Entity;

public interface Chunk {
    Entity[] getEntities();
}
