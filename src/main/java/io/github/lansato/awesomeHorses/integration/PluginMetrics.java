package io.github.lansato.awesomeHorses.integration;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.lib.bstats.bukkit.Metrics;
import io.github.lansato.awesomeHorses.lib.bstats.charts.AdvancedPie;
import io.github.lansato.awesomeHorses.lib.bstats.charts.SimplePie;
import io.github.lansato.awesomeHorses.lib.bstats.charts.SingleLineChart;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.persistence.DataAccessException;
import io.github.lansato.awesomeHorses.persistence.MountRepository;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * bStats anonymous usage metrics.
 *
 * <p>The DB-backed charts are wrapped in a try/catch so a failed read degrades the chart
 * instead of spamming errors.
 */
public final class PluginMetrics {

    /** AwesomeHorses' bStats plugin id. */
    private static final int BSTATS_PLUGIN_ID = 0;

    private PluginMetrics() {
    }

    /**
     * Registers all charts.
     *
     * @param plugin    the owning plugin
     * @param config    config reader — backs the configuration charts
     * @param mounts    mount repository — backs the managed-mount count + type-distribution charts
     * @param templates template registry — backs the template-count chart
     * @param catalog   item catalog — backs the item-count chart
     */
    public static void register(@NotNull JavaPlugin plugin, @NotNull ConfigService config,
                                @NotNull MountRepository mounts, @NotNull TemplateService templates,
                                @NotNull ItemCatalog catalog) {
        Metrics metrics = new Metrics(plugin, BSTATS_PLUGIN_ID);
        registerConfigCharts(metrics, config);
        registerContentCharts(metrics, templates, catalog);
        registerMountCharts(plugin, metrics, mounts);
        plugin.getLogger().info("bStats metrics enabled (id " + BSTATS_PLUGIN_ID + ").");
    }

    /** Deployment configuration. */
    private static void registerConfigCharts(Metrics metrics, ConfigService config) {

        metrics.addCustomChart(new SimplePie("storage_type",
                () -> config.databaseSettings().getType().name().toLowerCase(Locale.ROOT)));

        metrics.addCustomChart(new SimplePie("default_language", config::defaultLanguage));

        // Core mechanics admins enable / disable.
        metrics.addCustomChart(new SimplePie("allow_wander", () -> onOff(config.isAllowWander())));
        metrics.addCustomChart(new SimplePie("per_player_locale", () -> onOff(config.isPerPlayerLocale())));

        // Progression ceiling.
        metrics.addCustomChart(new SimplePie("max_level", () -> Integer.toString(config.getMaxLevel())));
    }

    /** Authored content — how heavily admins customise the plugin (registry sizes, not names). */
    private static void registerContentCharts(Metrics metrics, TemplateService templates,
                                              ItemCatalog catalog) {
        metrics.addCustomChart(new SimplePie("template_count",
                () -> Integer.toString(templates.ids().size())));
        metrics.addCustomChart(new SimplePie("item_count",
                () -> Integer.toString(catalog.ids().size())));
    }

    /** Live mount data — adoption size and what kinds of mount are actually being kept. */
    private static void registerMountCharts(JavaPlugin plugin, Metrics metrics, MountRepository mounts) {
        // Trend lines (how adoption grows over time).
        metrics.addCustomChart(new SingleLineChart("managed_mounts", () -> safeCount(plugin, mounts)));
        metrics.addCustomChart(new SingleLineChart("players_with_mounts", () -> safeOwners(plugin, mounts)));

        // Bucketed snapshot of total adoption.
        metrics.addCustomChart(new SimplePie("mounts_per_server",
                () -> bucket(safeCount(plugin, mounts))));

        // Share of the base horse types.
        metrics.addCustomChart(new AdvancedPie("mounts_by_type", () -> typeCounts(plugin, mounts)));
    }

    private static String onOff(boolean value) {
        return value ? "enabled" : "disabled";
    }

    /** Buckets an exact total so a SimplePie is readable at any server size (e.g. {@code "51-100"}). */
    private static String bucket(int total) {
        if (total == 0) {
            return "0";
        }
        if (total <= 10) {
            return "1-10";
        }
        if (total <= 50) {
            return "11-50";
        }
        if (total <= 100) {
            return "51-100";
        }
        if (total <= 500) {
            return "101-500";
        }
        return "500+";
    }

    /** The total number of managed mounts, or {@code 0} if the store is unreachable. */
    private static int safeCount(JavaPlugin plugin, MountRepository mounts) {
        try {
            return mounts.count();
        } catch (DataAccessException ex) {
            plugin.getLogger().fine("bStats mount-count chart failed: " + ex.getMessage());
            return 0;
        }
    }

    /** The number of distinct mount owners, or {@code 0} if the store is unreachable. */
    private static int safeOwners(JavaPlugin plugin, MountRepository mounts) {
        try {
            return mounts.distinctOwners();
        } catch (DataAccessException ex) {
            plugin.getLogger().fine("bStats owner-count chart failed: " + ex.getMessage());
            return 0;
        }
    }

    /** Managed-mount counts keyed by base horse-type name, or an empty map if the store is unreachable. */
    private static Map<String, Integer> typeCounts(JavaPlugin plugin, MountRepository mounts) {
        Map<String, Integer> result = new HashMap<>();
        try {
            for (Map.Entry<MountType, Integer> entry : mounts.countByType().entrySet()) {
                result.put(entry.getKey().name(), entry.getValue());
            }
        } catch (DataAccessException ex) {
            plugin.getLogger().fine("bStats type chart failed: " + ex.getMessage());
        }
        return result;
    }
}
