// Stand-in for the WorldGuard API (com.sk89q.worldguard.LocalPlayer), written from this project's callers.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.association.RegionAssociable;
import java.util.UUID;

public abstract class LocalPlayer implements RegionAssociable {
    public abstract UUID getUniqueId();
}
