package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Aggregate figures over a mount list, shown by the stall's statistics item. Computed locally
 * from the listing the menu already loaded; nothing here touches storage. An empty list yields
 * zeros everywhere.
 *
 * @param total mounts counted
 * @param highestLevel the highest level present (0 for an empty list)
 * @param totalBlocks blocks walked, summed across every mount
 * @param rarityCounts per-rarity totals, present for every {@link Rarity} value (zeros included)
 */
public record StallStats(
        int total,
        int highestLevel,
        long totalBlocks,
        @NotNull Map<Rarity, Integer> rarityCounts) {

    /**
     * Aggregates a mount list into stall statistics.
     *
     * @param mounts the listing to summarize
     * @return the aggregate, with a zero entry for every rarity
     */
    public static @NotNull StallStats from(final @NotNull List<Mount> mounts) {
        int highest = 0;
        long blocks = 0;
        // Every rarity is seeded with 0 so count() and the stats lines see all of them, even for
        // an empty list.
        final Map<Rarity, Integer> counts = new EnumMap<>(Rarity.class);
        for (final Rarity rarity : Rarity.values()) {
            counts.put(rarity, 0);
        }
        for (final Mount mount : mounts) {
            // highest starts at 0, so an empty list reports 0.
            highest = Math.max(highest, mount.getLevel());
            // Summed as long across all mounts.
            blocks += mount.getBlocksWalked();
            // Adds 1 to the seeded 0 for the mount's rarity.
            counts.merge(mount.getRarity(), 1, Integer::sum);
        }
        return new StallStats(mounts.size(), highest, blocks, counts);
    }

    /**
     * The count for one rarity, or 0 when the rarity is absent from the map.
     *
     * @param rarity the rarity to read
     * @return how many mounts carry it
     */
    public int count(final @NotNull Rarity rarity) {
        return this.rarityCounts.getOrDefault(rarity, 0);
    }

    /** The per-rarity totals. */
    public @NotNull Map<Rarity, Integer> rarityCounts() {
        // Returns the stored map itself; no copy is made here.
        return this.rarityCounts;
    }
}
