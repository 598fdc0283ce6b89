package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Comparator;
import java.util.Locale;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How the stall listing is ordered, cycled by the sort button and persisted per player.
 */
public enum StallSort {

    /** The listing as loaded, unsorted. */
    DEFAULT(null, false),
    /** Oldest first, ties broken by id. */
    OLDEST(Comparator.comparingLong(Mount::getCreatedAt).thenComparing(Mount::getId), false),
    /**
     * Highest level first, then higher rarity (reverse of Rarity's natural order), then oldest
     * first.
     */
    LEVEL(Comparator.comparingInt(Mount::getLevel).reversed()
            .thenComparing(Comparator.comparing(Mount::getRarity).reversed())
            .thenComparingLong(Mount::getCreatedAt), false),
    /**
     * Highest rarity first, then highest level, then oldest first.
     */
    RARITY(Comparator.comparing(Mount::getRarity).reversed()
            .thenComparing(Comparator.comparingInt(Mount::getLevel).reversed())
            .thenComparingLong(Mount::getCreatedAt), false),
    /** Favorite mounts only. */
    FAVORITES(null, true);

    private final Comparator<Mount> comparator;
    private final boolean favoritesOnly;

    StallSort(final @Nullable Comparator<Mount> comparator, final boolean favoritesOnly) {
        this.comparator = comparator;
        this.favoritesOnly = favoritesOnly;
    }

    /** The ordering to apply, or {@code null} to leave the listing as it came in. */
    public @Nullable Comparator<Mount> comparator() {
        return this.comparator;
    }

    /** True for the favorites filter: only favorite mounts are listed. */
    public boolean favoritesOnly() {
        return this.favoritesOnly;
    }

    /** The next value in declaration order (wraps around). */
    public @NotNull StallSort next() {
        final StallSort[] all = values();
        // The cycle follows declaration order: FAVORITES wraps back to DEFAULT. Reordering the
        // constants changes what the sort button steps through.
        return all[(this.ordinal() + 1) % all.length];
    }

    /** The stable key persisted for this value. */
    public @NotNull String key() {
        // The key comes from the constant name, so renaming a constant orphans stored keys;
        // fromKey then returns empty.
        return this.name().toLowerCase(Locale.ROOT);
    }

    /** Resolves a persisted key back to a value; unknown keys are empty, never a crash. */
    public static @NotNull Optional<StallSort> fromKey(final @Nullable String key) {
        if (key == null) {
            return Optional.empty();
        }
        for (final StallSort sort : values()) {
            // Exact, case-sensitive match against the lower-case key.
            if (sort.key().equals(key)) {
                return Optional.of(sort);
            }
        }
        return Optional.empty();
    }
}
