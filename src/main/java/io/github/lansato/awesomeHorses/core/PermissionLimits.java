package io.github.lansato.awesomeHorses.core;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves "the highest {@code <prefix><N>} this player holds" permission limits, e.g. the roster
 * size granted by {@code awesomehorses.slots.5}. Takes the granted permission keys as a plain
 * iterable so it stays unit-testable without a live {@code Player}.
 */
public final class PermissionLimits {

    private PermissionLimits() {
    }

    /**
     * The highest {@code N} among permissions shaped {@code prefix + N}, or {@code base} when none
     * higher are held (or only non-numeric trailing values). Non-matching permissions and
     * malformed suffixes are ignored, so a stray wildcard key can't crash resolution.
     *
     * @param grantedPermissions the player's effective permission keys
     * @param prefix             the prefix to match, e.g. {@code "awesomehorses.slots."}
     * @param base               the floor returned when no higher matching permission is held
     */
    public static int highest(@NotNull Iterable<String> grantedPermissions, @NotNull String prefix, int base) {
        // With no matching permissions, base is returned unchanged.
        int highest = base;
        for (String permission : grantedPermissions) {
            // With prefix "awesomehorses.slots." and key "awesomehorses.slots.5", the suffix left
            // to parse is "5".
            if (!permission.startsWith(prefix)) continue;
            try {
                // parseInt accepts a leading sign, so "+3" and "-1" parse. A "*" suffix or digits
                // beyond int range throw and are skipped.
                int value = Integer.parseInt(permission.substring(prefix.length()));
                // Only values above base replace it, so base acts as a floor. Example: base 2 with
                // slots.3, slots.8 and slots.x held gives 8; base 5 with only slots.3 gives 5.
                if (value > highest) highest = value;
            } catch (NumberFormatException ignored) {
                // not a numeric limit node; skip rather than throw
            }
        }
        return highest;
    }
}
