package io.github.lansato.awesomeHorses.trade;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * One-shot permits for moving a specific mount token into a shop or trade gui. Each player holds at most one
 * permit at a time. Not synchronised.
 */
public final class TransferPermits {

    /**
     * Player id to the single mount id that player may deliver.
     */
    private final Map<UUID, UUID> permits = new HashMap<>();

    /** Grants {@code player} a one-shot permit for {@code mountId}, replacing any previous permit. */
    public void grant(@NotNull UUID player, @NotNull UUID mountId) {
        // One permit per player: a grant for a second mount overwrites the first.
        permits.put(player, mountId);
    }

    /** Consumes the permit if it matches the mount, returning whether the delivery was permitted. */
    public boolean consume(@NotNull UUID player, @NotNull UUID mountId) {
        // Calling equals on the requested id means a player with no permit (null) simply fails the
        // match. A permit for another mount is left in place.
        if (mountId.equals(permits.get(player))) {
            permits.remove(player);
            return true;
        }
        return false;
    }

    /** Reports whether the player holds an unused permit for the mount, without consuming it. */
    public boolean isPermitted(@NotNull UUID player, @NotNull UUID mountId) {
        return mountId.equals(permits.get(player));
    }

    /** Revokes any outstanding permit for the player. */
    public void revoke(@NotNull UUID player) {
        permits.remove(player);
    }
}
