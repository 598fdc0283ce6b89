// Stand-in for the Bukkit API (org.bukkit.block.Block), written from this project's callers.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface Block {
    Material getType();

    BlockState getState();

    Location getLocation();
}
