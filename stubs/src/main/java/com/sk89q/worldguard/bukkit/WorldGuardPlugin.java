// Stand-in for the WorldGuard API (com.sk89q.worldguard.bukkit.WorldGuardPlugin), written from this project's callers.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
    private static WorldGuardPlugin instance;

    public static WorldGuardPlugin inst() {
        return instance;
    }

    public static void setInstance(WorldGuardPlugin plugin) {
        instance = plugin;
    }

    /**
     * Keeps only the UUID, whereas WorldGuard's wrapper delegates to the whole Player.
     */
    public LocalPlayer wrapPlayer(Player player) {
        UUID id = player.getUniqueId();
        return new LocalPlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }
        };
    }
}
