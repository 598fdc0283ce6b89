/*
 * Turns the "items" config section into an ordered map of parsed item definitions, keyed by each
 * config id exactly as written. load walks the child sections and hands each to parse, which
 * checks the role and display material before filling an ItemDefinition builder. An entry that
 * fails either check is logged and left out, so the remaining entries still load. Afterwards the
 * catalog only answers lookups through get and ids.
 */
package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.api.item.ItemRole;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads item definitions into an id → {@link ItemDefinition} map. Malformed entries are warned and skipped so one bad
 * entry can't prevent the rest from loading.
 */
public final class ItemCatalog {

    /**
     * Filled as a LinkedHashMap in load, so ids() iterates in the order the keys appear in the
     * config.
     */
    private final Map<String, ItemDefinition> definitions;

    private ItemCatalog(Map<String, ItemDefinition> definitions) {
        this.definitions = definitions;
    }

    /**
     * A null section yields an empty catalog rather than an error.
     */
    public static @NotNull ItemCatalog load(@Nullable ConfigurationSection itemsSection, @NotNull Logger logger) {
        Map<String, ItemDefinition> definitions = new LinkedHashMap<>();
        if (itemsSection != null) {
            for (String id : itemsSection.getKeys(false)) {
                ConfigurationSection section = itemsSection.getConfigurationSection(id);
                // A key whose value is a plain scalar rather than a section is skipped without a
                // warning.
                if (section == null) continue;
                ItemDefinition definition = parse(id, section, logger);
                if (definition != null) definitions.put(id, definition);
            }
        }
        return new ItemCatalog(definitions);
    }

    private static @Nullable ItemDefinition parse(String id, ConfigurationSection section, Logger logger) {
        ItemRole role = parseRole(section.getString("role"), id, logger);
        if (role == null) return null;
        ConfigurationSection display = section.getConfigurationSection("display");
        String material = display != null ? display.getString("material") : null;
        // Blank or whitespace-only material counts as missing.
        if (material == null || material.isBlank()) {
            logger.warning("Item '" + id + "' has no display.material; skipped.");
            return null;
        }

        // Material is only trimmed and upper-cased, so " saddle " becomes "SADDLE", and it is not
        // checked against the server's material list. Levels, storage-slots and heal are floored
        // at zero and revive is clamped to 0..1. Sockets, min-level and exp are kept as read.
        ItemDefinition.Builder builder = ItemDefinition.builder(id, role, material.trim().toUpperCase(Locale.ROOT))
                .tier(section.getString("tier"))
                .sockets(section.getInt("sockets", 0))
                .minLevel(section.getInt("min-level", 0))
                .exp(section.getInt("exp", 0))
                .levels(Math.max(0, section.getInt("levels", 0)))
                .heal(Math.max(0.0, section.getDouble("heal", 0.0)))
                .revive(clamp01(section.getDouble("revive", 0.0)))
                .storageSlots(Math.max(0, section.getInt("storage-slots", 0)))
                .allowedTemplates(List.copyOf(section.getStringList("allowed-templates")))
                .flags(new HashSet<>(section.getStringList("flags")))
                .modifiers(readModifiers(section.getConfigurationSection("modifiers")));

        // display cannot be null here because the material check above returned early in that
        // case.
        builder.modelData(display.getInt("model-data", 0))
                .displayName(display.getString("name"))
                .lore(List.copyOf(display.getStringList("lore")));

        return builder.build();
    }

    /**
     * Returns null after logging why when the role is absent or names no ItemRole constant.
     * Matching ignores case and surrounding spaces, so " saddle" resolves to SADDLE.
     */
    private static ItemRole parseRole(String raw, String id, Logger logger) {
        if (raw == null) {
            logger.warning("Item '" + id + "' has no role; skipped.");
            return null;
        }
        try {
            return ItemRole.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            logger.warning("Item '" + id + "' has unknown role '" + raw + "'; skipped.");
            return null;
        }
    }

    /**
     * Bounds the revive fraction, e.g. 1.5 becomes 1.0 and -0.2 becomes 0.0.
     */
    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * A missing section gives an empty immutable map. Otherwise keys are lower-cased, so "Speed"
     * and "speed" collide and whichever is visited last wins.
     */
    private static Map<String, Double> readModifiers(@Nullable ConfigurationSection modifiers) {
        if (modifiers == null) return Map.of();
        Map<String, Double> result = new HashMap<>();
        for (String key : modifiers.getKeys(false)) {
            result.put(key.toLowerCase(Locale.ROOT), modifiers.getDouble(key));
        }
        return result;
    }

    /**
     * Lookup is case-sensitive on the config id, and an unknown id gives null.
     */
    public @Nullable ItemDefinition get(@NotNull String id) {
        return definitions.get(id);
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public @NotNull Set<String> ids() {
        return definitions.keySet();
    }
}
