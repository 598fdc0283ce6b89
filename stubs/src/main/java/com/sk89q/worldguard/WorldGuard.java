// Stand-in for the WorldGuard API (com.sk89q.worldguard.WorldGuard), written from this project's callers.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class WorldGuard {
    private static WorldGuard instance;
    private final FlagRegistry flagRegistry;
    private final WorldGuardPlatform platform;

    public WorldGuard(FlagRegistry flagRegistry, WorldGuardPlatform platform) {
        this.flagRegistry = flagRegistry;
        this.platform = platform;
    }

    /**
     * Null until setInstance runs, unlike WorldGuard, whose getInstance always returns its
     * singleton.
     */
    public static WorldGuard getInstance() {
        return instance;
    }

    public static void setInstance(WorldGuard worldGuard) {
        instance = worldGuard;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public WorldGuardPlatform getPlatform() {
        return platform;
    }
}
