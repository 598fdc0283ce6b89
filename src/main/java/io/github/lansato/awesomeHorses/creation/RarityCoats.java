package io.github.lansato.awesomeHorses.creation;

import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The vanilla {@code color/style} coat pool for each {@link Rarity}, loaded from a config section.
 * A fresh-generated mount rolls its rarity, then rolls a coat from that rarity's list — so better
 * rarities draw from a deliberately better pool.
 *
 * <p>An entry is a string: a bare {@code COLOR} means {@code NONE}, or {@code "COLOR STYLE"} for a
 * patterned coat (e.g. {@code BLACK WHITEFIELD}, {@code GRAY BLACKDOTS}). Parsed once at load.
 */
public final class RarityCoats {

    /**
     * One roll outcome: a vanilla base {@code color} and {@code style}. The {@code NONE} style
     * means "just the color" (a plain horse); a concrete style (e.g. {@code WHITEFIELD}) means a
     * patterned coat.
     */
    public record Coat(@NotNull String color, @NotNull String style) { }

    /**
     * A rarity with no key gets a null pool from get, which roll treats like an empty one.
     */
    private final Map<Rarity, List<Coat>> byRarity;

    public RarityCoats(@NotNull Map<Rarity, List<Coat>> byRarity) {
        this.byRarity = byRarity;
    }

    /**
     * Rolls a coat for {@code rarity}, or null when its pool is empty (the mount then carries no
     * coat). Uses the caller's {@link Random}.
     */
    @Nullable
    public Coat roll(@NotNull Rarity rarity, @NotNull Random random) {
        List<Coat> pool = byRarity.get(rarity);
        if (pool == null || pool.isEmpty()) return null;
        // Every entry is equally likely, so repeating a line in the config raises its share.
        return pool.get(random.nextInt(pool.size()));
    }

    /** Builds the table from the given section; missing rarities get an empty (no-coat) pool. */
    @NotNull
    public static RarityCoats fromConfig(@Nullable ConfigurationSection section) {
        // With a null section the map stays empty, so every roll returns null and mounts get no
        // rarity coat.
        Map<Rarity, List<Coat>> map = new EnumMap<>(Rarity.class);
        if (section != null) {
            for (Rarity rarity : Rarity.values()) {
                List<Coat> coats = new ArrayList<>();
                // Keys are the lower-cased rarity names, e.g. "legendary" for LEGENDARY.
                for (String line : section.getStringList(rarity.name().toLowerCase(Locale.ROOT))) {
                    Coat coat = parse(line);
                    if (coat != null) coats.add(coat);
                }
                map.put(rarity, coats);
            }
        }
        return new RarityCoats(map);
    }

    /** Parses {@code "COLOR"} (no pattern) or {@code "COLOR STYLE"}; null when blank. */
    @Nullable
    private static Coat parse(String line) {
        if (line == null || line.isBlank()) return null;
        // Only the first two words count: "gray blackdots extra" becomes GRAY / BLACKDOTS. Names
        // are upper-cased but not checked against the vanilla enums here.
        String[] parts = line.trim().split("\\s+");
        String color = parts[0].toUpperCase(Locale.ROOT);
        String style = parts.length >= 2 ? parts[1].toUpperCase(Locale.ROOT) : "NONE";
        return new Coat(color, style);
    }
}
