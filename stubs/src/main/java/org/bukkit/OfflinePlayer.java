// Stand-in for the Bukkit API (org.bukkit.OfflinePlayer), written from this project's callers.
package org.bukkit;

import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.Player;

public interface OfflinePlayer extends AnimalTamer {
    Player getPlayer();
}
