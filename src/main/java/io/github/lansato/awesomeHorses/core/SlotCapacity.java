package io.github.lansato.awesomeHorses.core;

import org.jetbrains.annotations.NotNull;

/**
 * Pure policy for how many roster slots a player can use, kept free of a live {@code Player} or
 * Bukkit so the decisions are unit-testable.
 *
 * <p>The unlocked slot count bounds the <em>stall</em>, while the per-player maximum bounds
 * <em>ownership across roster + stall</em>.
 */
public final class SlotCapacity {

    private SlotCapacity() {
    }

    /**
     * The number of stall slots a player currently has unlocked: the permission-derived limit plus
     * any stored extra slots. Callers pass the granted permission keys (see
     * {@link PermissionLimits#highest}) and the per-player extra-slot count.
     */
    public static int unlocked(@NotNull Iterable<String> grantedPermissions, int base, int extraSlots) {
        int fromPermissions = PermissionLimits.highest(grantedPermissions, Permissions.SLOTS_PREFIX, base);
        // Negative extra slots count as zero. Example: base 3 with slots.5 held and 2 extras gives
        // 7; the same with -4 extras gives 5.
        return fromPermissions + Math.max(0, extraSlots);
    }

    /**
     * The effective ownership ceiling across roster + stall: the unlocked slots, bounded by the
     * hard cap when one is set.
     *
     * @param maxPerPlayer the configured hard cap; {@code < 0} means unlimited
     */
    public static int ownershipCap(int unlockedSlots, int maxPerPlayer) {
        // Any negative cap means unlimited, not just -1.
        if (maxPerPlayer < 0) return unlockedSlots;
        // Example: 7 unlocked with a cap of 5 gives 5. A cap of 0 gives 0.
        return Math.min(unlockedSlots, maxPerPlayer);
    }

    /**
     * How many more mounts a player may stable right now: bounded by BOTH the remaining stall slots
     * and the remaining overall cap.
     *
     * @param maxPerPlayer the configured hard cap; {@code < 0} means unlimited
     */
    public static int remainingStallCapacity(int unlockedSlots, int stallCount, int maxPerPlayer, int totalCount) {
        // Over-full values clamp to 0, never negative. Example: 5 unlocked, 3 stalled, cap 10,
        // total 9 gives a stall room of 2 and a total room of 1, so the result is 1.
        int stallFree = Math.max(0, unlockedSlots - stallCount);
        if (maxPerPlayer < 0) return stallFree;
        int totalFree = Math.max(0, maxPerPlayer - totalCount);
        return Math.min(stallFree, totalFree);
    }

    /**
     * Whether the stall has a free slot. Ignores the per-player hard cap; only the unlocked slot
     * count is checked.
     */
    public static boolean hasFreeStallSlot(int unlockedSlots, int stallCount) {
        // This can be true while remainingStallCapacity returns 0 because the overall cap is
        // reached.
        return stallCount < unlockedSlots;
    }
}
