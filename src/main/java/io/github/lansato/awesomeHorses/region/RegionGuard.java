package io.github.lansato.awesomeHorses.region;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * A bridge to a region plugin that gates horse actions per location.
 *
 * <p>{@link #NONE} is a do-nothing guard that allows everything, so call sites can invoke the guard
 * unconditionally with no null checks.
 */
public interface RegionGuard {

    /**
     * Overrides nothing, so every default applies: inactive, allows all, entry action NONE.
     */
    RegionGuard NONE = new RegionGuard() {
    };

    /** True only while this is a live, enabled guard (not the no-op). */
    default boolean isActive() {
        // A real guard must override this to report true.
        return false;
    }

    /**
     * Whether {@code player} may perform {@code action} at {@code location}. The no-op always allows.
     */
    default boolean allows(@NotNull Player player, @NotNull Location location, @NotNull RegionAction action) {
        return true;
    }

    /**
     * What to do with the player's horse when entering {@code location}. The no-op returns {@link EntryAction#NONE}.
     */
    default @NotNull EntryAction enterAction(@NotNull Player player, @NotNull Location location) {
        return EntryAction.NONE;
    }
}
