/*
 * Answers the plugin's region questions through WorldGuard: whether a player may summon, ride,
 * claim or double-jump at a location, and which EntryAction a region assigns on entry. Both
 * queries run the same bypass check first, then wrap the Bukkit player and location for WorldGuard
 * and build a fresh RegionQuery. Flags that failed to register are left out, so an action with no
 * registered flag is allowed.
 */
package io.github.lansato.awesomeHorses.integration.worldguard;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.region.EntryAction;
import io.github.lansato.awesomeHorses.region.RegionAction;
import io.github.lansato.awesomeHorses.region.RegionGuard;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** WorldGuard-backed {@link RegionGuard}. */
public final class WorldGuardRegionGuard implements RegionGuard {

    private final WorldGuardFlags flags;
    private final ConfigService config;

    public WorldGuardRegionGuard(@NotNull WorldGuardFlags flags, @NotNull ConfigService config) {
        this.flags = flags;
        this.config = config;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public boolean allows(@NotNull Player player, @NotNull Location location, @NotNull RegionAction action) {
        if (location.getWorld() == null) return true; // no world — nothing to query
        if (bypasses(player, location)) return true;

        // SUMMON and RIDE each need the shared mounts flag plus their own, hence the capacity of
        // two; CLAIM and DOUBLE_JUMP need one flag, and any other action needs none.
        List<StateFlag> required = new ArrayList<>(2);
        switch (action) {
            case SUMMON -> {
                addIfRegistered(required, flags.mounts);
                addIfRegistered(required, flags.summon);
            }
            case RIDE -> {
                addIfRegistered(required, flags.mounts);
                addIfRegistered(required, flags.ride);
            }
            case CLAIM -> addIfRegistered(required, flags.claim);
            case DOUBLE_JUMP -> addIfRegistered(required, flags.doubleJump);
            default -> { }
        }
        if (required.isEmpty()) return true; // no flags registered

        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        // WorldGuard combines the states of all listed flags for this player at this point, and
        // the test passes only if the result is allow. So a deny on either mounts or summon blocks
        // a summon, while regions that set neither flag fall back to the allow default and pass.
        return query.testState(BukkitAdapter.adapt(location), localPlayer, required.toArray(new StateFlag[0]));
    }

    @Override
    public @NotNull EntryAction enterAction(@NotNull Player player, @NotNull Location location) {
        if (flags.onEnter == null || location.getWorld() == null) return EntryAction.NONE;
        if (bypasses(player, location)) return EntryAction.NONE;

        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        EntryAction action = query.queryValue(BukkitAdapter.adapt(location), localPlayer, flags.onEnter);
        // queryValue yields null where no region at the location sets the flag; that is mapped to
        // NONE so callers never receive null.
        return action == null ? EntryAction.NONE : action;
    }

    /**
     * The plugin permission bypasses unconditionally; WorldGuard's own per-world bypass for the
     * player counts only when the config option to respect it is on.
     */
    private boolean bypasses(Player player, Location location) {
        if (player.hasPermission("awesomehorses.worldguard.bypass")) return true;
        if (!config.isWorldGuardRespectBypass()) return false;
        LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(player);
        return WorldGuard.getInstance().getPlatform().getSessionManager()
                .hasBypass(localPlayer, BukkitAdapter.adapt(location.getWorld()));
    }

    private static void addIfRegistered(List<StateFlag> flags, @Nullable StateFlag flag) {
        if (flag != null) flags.add(flag);
    }
}
