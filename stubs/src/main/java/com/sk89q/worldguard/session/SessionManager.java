// Stand-in for the WorldGuard API (com.sk89q.worldguard.session.SessionManager), written from this project's callers.
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;

public interface SessionManager {
    boolean hasBypass(LocalPlayer player, World world);
}
