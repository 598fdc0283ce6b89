// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.registry.FlagRegistry), written from this project's callers.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

public interface FlagRegistry {
    void register(Flag<?> flag) throws FlagConflictException;

    Flag<?> get(String name);
}
