// Stand-in for the WorldGuard API (com.sk89q.worldguard.internal.platform.WorldGuardPlatform), written from this project's callers.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public interface WorldGuardPlatform {
    RegionContainer getRegionContainer();

    SessionManager getSessionManager();
}
