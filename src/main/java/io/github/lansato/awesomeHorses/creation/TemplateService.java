package io.github.lansato.awesomeHorses.creation;

import io.github.lansato.awesomeHorses.config.ConfigUpdater;
import io.github.lansato.awesomeHorses.core.Service;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;
import io.github.lansato.awesomeHorses.mount.model.StatGrowth;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.DoubleUnaryOperator;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads and validates {@code templates.yml} into a registry of {@link MountTemplate}s, parsing
 * per-stat distribution configs into {@link StatRoll}s. A template that fails validation
 * (unknown/missing {@code base-entity}) is skipped with a warning, never crashing the load.
 */
public final class TemplateService implements Service {

    private final JavaPlugin plugin;

    /**
     * Replaced whole by reload and never mutated afterwards.
     */
    private Map<String, MountTemplate> templates = Map.of();

    public TemplateService(@NotNull JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void enable() {
        reload();
    }

    /** Re-reads {@code templates.yml} from disk. */
    public void reload() {
        FileConfiguration config = ConfigUpdater.applyDefaults(plugin, "templates.yml");
        ConfigurationSection section = config.getConfigurationSection("templates");
        Map<String, MountTemplate> loaded = new LinkedHashMap<>();
        if (section != null) {
            // Only direct children are template ids, and the LinkedHashMap keeps them in config
            // order.
            for (String id : section.getKeys(false)) {
                ConfigurationSection templateSection = section.getConfigurationSection(id);
                // A non-section value under templates is skipped without a warning.
                if (templateSection == null) continue;
                MountTemplate template = parse(id, templateSection);
                if (template != null) loaded.put(id, template);
            }
        }
        // The registry is swapped in one assignment at the end. Lookups never see a half-built
        // map, and an exception while parsing leaves the previous templates in place.
        this.templates = loaded;
    }

    /** @return the template with the given id, or null when it does not exist. */
    public @Nullable MountTemplate get(@NotNull String id) {
        return templates.get(id);
    }

    /** @return the ids of all loaded (valid) templates. */
    @NotNull
    public Set<String> ids() {
        // The set views the current registry. After reload replaces the map, a set taken earlier
        // still shows the old ids.
        return templates.keySet();
    }

    /**
     * Per-level growth rates for mounts from {@code templateId} — the template's authored
     * {@link MountTemplate#statGrowth()}, or {@link StatGrowth#DEFAULT} when the id is null or not a
     * known template. An unknown id never throws.
     */
    @NotNull
    public StatGrowth growthFor(@Nullable String templateId) {
        MountTemplate template = templateId != null ? templates.get(templateId) : null;
        return template != null ? template.statGrowth() : StatGrowth.DEFAULT;
    }

    /**
     * The level cap for mounts from {@code templateId}: the template's authored
     * {@link MountTemplate#maxLevel()} when it is set (positive), otherwise {@code globalMax}. An
     * unknown/null id resolves to {@code globalMax} too. Never throws; the result is {@code >= 1}.
     */
    public int maxLevelFor(@Nullable String templateId, int globalMax) {
        MountTemplate template = templateId != null ? templates.get(templateId) : null;
        return resolveMaxLevel(template != null ? template.maxLevel() : 0, globalMax);
    }

    /**
     * Pure resolver for {@link #maxLevelFor}: a positive authored {@code templateMax} wins (a
     * per-species cap), otherwise the global cap {@code globalMax} applies. The result is clamped to a
     * floor of {@code 1} — a level-1 mount is always possible.
     */
    static int resolveMaxLevel(int templateMax, int globalMax) {
        // (20, 50) gives 20, (0, 50) gives 50 and (0, 0) gives 1. A negative templateMax also
        // falls through to globalMax.
        return Math.max(1, templateMax > 0 ? templateMax : globalMax);
    }

    /** Parses one template section, or returns null (after a warning) when it is invalid. */
    private MountTemplate parse(String id, ConfigurationSection section) {
        // A missing or unknown base-entity drops the whole template, and the warning is its only
        // trace.
        MountType baseEntity = parseType(section.getString("base-entity"), id);
        if (baseEntity == null) return null;
        // Read max-level once and derive the starting level from it so {@link MountTemplate#level()} can never
        // exceed the cap.
        int maxLevel = parseMaxLevel(section);
        return MountTemplate.builder(baseEntity)
                .id(id)
                .displayName(section.getString("display-name"))
                .rarityWeights(parseRarityWeights(section.getConfigurationSection("rarity.roll")))
                .colorRoll(section.getStringList("color.roll"))
                .style(section.getString("style"))
                .headTexture(section.getString("head-texture"))
                .iconMaterial(section.getString("icon.material"))
                .iconModelData(section.getInt("icon.model-data", 0))
                // Author stats in the config's own units; map each through the shared external→internal
                // converter so a rolled stat reaches the mount in the same normalized unit it is rolled in.
                .speed(parseStat(section.getConfigurationSection("stats.speed"), StatRoll.fixed(0.25),
                        MountStats::speedFromBlocksPerSecond))
                .jump(parseStat(section.getConfigurationSection("stats.jump"), StatRoll.fixed(1.0),
                        MountStats::jumpStrengthFromHeight))
                .health(parseStat(section.getConfigurationSection("stats.health"), StatRoll.fixed(30.0)))
                .regen(parseStat(section.getConfigurationSection("stats.regen"), StatRoll.fixed(0.0)))
                .acceleration(parseStat(section.getConfigurationSection("stats.acceleration"), StatRoll.fixed(0.0)))
                .statGrowth(parseStatGrowth(section.getConfigurationSection("stat-growth")))
                .level(parseStartLevel(section, maxLevel))
                .maxLevel(maxLevel)
                .fireImmune(section.getBoolean("fire-immune", false))
                .build();
    }

    /** The authored level cap: {@code max-level}, with {@code 0} (the default) meaning "inherit the global max". */
    static int parseMaxLevel(@NotNull ConfigurationSection section) {
        // A negative max-level is treated as 0, which inherits the global cap.
        return Math.max(0, section.getInt("max-level", 0));
    }

    /**
     * The starting level: {@code level.fixed} (or the flat {@code level} key), clamped into
     * {@code [1, maxLevel]}. {@code maxLevel <= 0} means the cap is unset, so only the 1-floor applies.
     * A config value above its own cap is clamped, not errored.
     */
    static int parseStartLevel(@NotNull ConfigurationSection section, int maxLevel) {
        // level.fixed wins over a flat level key. With max-level 10, level 15 gives 10 and level 0
        // gives 1. With no cap, 200 stays 200.
        int raw = section.contains("level.fixed")
                ? section.getInt("level.fixed") : section.getInt("level", 1);
        int clamped = maxLevel > 0 ? Math.min(raw, maxLevel) : raw;
        return Math.max(1, clamped);
    }

    private MountType parseType(String raw, String id) {
        if (raw == null) {
            plugin.getLogger().warning("Template '" + id + "' has no base-entity; skipped.");
            return null;
        }
        try {
            // Matched against MountType names after trimming and upper-casing, so spacing and case
            // in the config do not matter.
            return MountType.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Template '" + id + "' has unknown base-entity '" + raw + "'; skipped.");
            return null;
        }
    }

    private Map<Rarity, Integer> parseRarityWeights(ConfigurationSection roll) {
        if (roll == null) return null;
        Map<Rarity, Integer> weights = new EnumMap<>(Rarity.class);
        for (String key : roll.getKeys(false)) {
            try {
                // The EnumMap orders entries by Rarity declaration, not config order, and that
                // order fixes the cumulative bands in StatRoller.rollRarity.
                weights.put(Rarity.valueOf(key.trim().toUpperCase(Locale.ROOT)), roll.getInt(key));
            } catch (IllegalArgumentException ignored) {
                plugin.getLogger().warning("Unknown rarity '" + key + "' in a template; ignored.");
            }
        }
        // No recognized key gives null, so every mount from this template is COMMON.
        return weights.isEmpty() ? null : weights;
    }

    /** Parses a {@code {fixed: x}} or {@code {min, max, distribution}} stat block into a {@link StatRoll}. */
    private StatRoll parseStat(ConfigurationSection section, StatRoll fallback) {
        // Identity conversion — the stat parses as-is, in its own unit.
        return parseStat(section, fallback, DoubleUnaryOperator.identity());
    }

    /**
     * As {@link #parseStat(ConfigurationSection, StatRoll)}, but converts every parsed value through
     * {@code toInternal} via {@link StatRoll#map} — how a config-file stat in an external unit becomes
     * the internal normalized unit a rolled stat is stored in.
     */
    private StatRoll parseStat(ConfigurationSection section, StatRoll fallback, DoubleUnaryOperator toInternal) {
        // The fallback is returned without toInternal, so it must already be in internal units.
        // The speed fallback 0.25 is blocks/tick, not blocks/second.
        if (section == null) return fallback;
        // fixed takes precedence, and min, max and distribution are ignored when it is present.
        if (section.contains("fixed")) return StatRoll.fixed(section.getDouble("fixed")).map(toInternal);
        // A missing bound reads as 0.0, so a block with only max: 0.4 rolls in [0, 0.4].
        double min = section.getDouble("min");
        double max = section.getDouble("max");
        return StatRoll.range(min, max, parseDistribution(section.getString("distribution"))).map(toInternal);
    }

    /**
     * Parses a template's optional {@code stat-growth} block into a {@link StatGrowth}: each per-rate key
     * overrides {@link StatGrowth#DEFAULT}'s value, so only the rates the author names deviate (absent
     * keys keep the default). A null block is all-default.
     */
    @NotNull
    static StatGrowth parseStatGrowth(@Nullable ConfigurationSection section) {
        if (section == null) return StatGrowth.DEFAULT;
        StatGrowth neutral = StatGrowth.DEFAULT;
        return new StatGrowth(
                section.getDouble("speed", neutral.speed()),
                section.getDouble("jump", neutral.jump()),
                section.getDouble("health", neutral.health()),
                section.getDouble("regen", neutral.regen()),
                section.getDouble("acceleration", neutral.acceleration()));
    }

    private StatDistribution parseDistribution(String raw) {
        if (raw == null) return StatDistribution.UNIFORM;
        // Names are case-insensitive, and any unrecognized distribution, including a typo,
        // silently becomes UNIFORM.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "gaussian" -> StatDistribution.GAUSSIAN;
            case "rarity-biased" -> StatDistribution.RARITY_BIASED;
            default -> StatDistribution.UNIFORM;
        };
    }
}
