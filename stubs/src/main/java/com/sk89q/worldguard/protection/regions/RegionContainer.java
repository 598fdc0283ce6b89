// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.regions.RegionContainer), written from this project's callers.
package com.sk89q.worldguard.protection.regions;

public abstract class RegionContainer {
    public abstract RegionQuery createQuery();
}
