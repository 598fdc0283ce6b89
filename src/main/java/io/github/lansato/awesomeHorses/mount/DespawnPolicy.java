package io.github.lansato.awesomeHorses.mount;

import org.jetbrains.annotations.NotNull;

/**
 * Pure logic deciding when a spawned mount should be despawned: the mount is
 * too far from its online owner, or it has been idle too long.
 */
public final class DespawnPolicy {

    /**
     * Decide whether (and why) a mount should be despawned.
     *
     * @param ownerOnline            whether the owner is online
     * @param sameWorld              whether the owner is in the mount's world
     * @param distanceSquared        squared distance to the owner (ignored if
     *                               {@code maxDistanceBlocks < 0})
     * @param maxDistanceBlocks      leash distance in blocks; negative disables the
     *                               distance check
     * @param idleMillis             how long the mount has been idle
     * @param idleLimitMillis        idle limit; non-positive disables the idle check
     * @return the reason to despawn, or {@link DespawnReason#NONE}
     */
    public @NotNull DespawnReason evaluate(boolean ownerOnline,
                                           boolean sameWorld,
                                           double distanceSquared,
                                           int maxDistanceBlocks,
                                           long idleMillis,
                                           long idleLimitMillis) {
        // Distance counts only while the owner is online and the leash is enabled. An offline
        // owner goes straight to the idle check.
        if (ownerOnline && maxDistanceBlocks >= 0) {
            if (!sameWorld) {
                // A different world is too far whatever distanceSquared says.
                return DespawnReason.TOO_FAR;
            }
            // Squares are compared to avoid a square root. The cast comes first so the product is
            // done in double and cannot overflow int, e.g. 50 blocks gives 2500.0.
            double max = (double) maxDistanceBlocks * maxDistanceBlocks;
            if (distanceSquared > max) {
                return DespawnReason.TOO_FAR;
            }
        }

        // Strictly greater: idle exactly at the limit stays spawned. When both checks would
        // trigger, TOO_FAR wins because it is checked first.
        if (idleLimitMillis > 0 && idleMillis > idleLimitMillis) {
            return DespawnReason.IDLE;
        }

        return DespawnReason.NONE;
    }
}
