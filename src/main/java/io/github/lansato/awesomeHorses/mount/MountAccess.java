package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.api.access.MountAction;

import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Pure access rules for a mount: owner is fully trusted; anyone else only if
 * trusted. This class answers "may this player do that?".
 */
public final class MountAccess {

    private MountAccess() {}

    /**
     * Default permission for an action on {@code ownerId}'s mount. Every action
     * defaults to owner-only.
     */
    public static boolean allowsByDefault(@NotNull UUID playerId,
                                          @NotNull UUID ownerId,
                                          @NotNull MountAction action) {
        // action is ignored and trusted players are not considered, so this grants only the owner.
        return isOwner(playerId, ownerId);
    }

    /** @return true if {@code playerId} is the mount's owner. */
    public static boolean isOwner(@NotNull UUID playerId, @NotNull UUID ownerId) {
        return playerId.equals(ownerId);
    }

    /** @return true if {@code playerId} may ride — the owner or a trusted player. */
    public static boolean canRide(@NotNull UUID playerId, @NotNull UUID ownerId, @NotNull Set<UUID> trusted) {
        // The owner needs no entry in trusted.
        return isOwner(playerId, ownerId) || trusted.contains(playerId);
    }
}
