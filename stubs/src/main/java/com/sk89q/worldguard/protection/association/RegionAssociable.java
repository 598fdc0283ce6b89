// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.association.RegionAssociable), written from this project's callers.
package com.sk89q.worldguard.protection.association;

public interface RegionAssociable {
}
