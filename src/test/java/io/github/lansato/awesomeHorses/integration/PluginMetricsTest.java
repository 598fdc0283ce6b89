/*
 * Checks the bStats charts the plugin registers, by calling `PluginMetrics`' three private
 * register methods through reflection on a fresh `Metrics`. It then reads the registered charts
 * back from bStats' private fields and renders each one as bStats would for a request. The values
 * are compared on an empty store, after mounts are given and the config is changed and reloaded,
 * and after the database is disabled. This shows that the config charts follow reloads and that
 * the store charts degrade instead of throwing.
 */
package io.github.lansato.awesomeHorses.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.AwesomeHorses;
import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemService;
import io.github.lansato.awesomeHorses.lib.bstats.MetricsBase;
import io.github.lansato.awesomeHorses.lib.bstats.bukkit.Metrics;
import io.github.lansato.awesomeHorses.lib.bstats.charts.CustomChart;
import io.github.lansato.awesomeHorses.persistence.MountRepository;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginMetricsTest {

    @TempDir
    File folder;

    /**
     * The charts PluginMetrics registers, built on the enabled plug-in's config, templates, catalog and store, as
     * bStats would send them: chart id → its JSON, or "skipped" where bStats leaves a chart out.
     */
    private static TreeMap<String, String> charts(AwesomeHorses plugin, MountRepository mounts) throws Exception {
        // A second `Metrics` with id 0 keeps these charts apart from the instance made at enable,
        // so each call starts from an empty chart set.
        Metrics metrics = new Metrics(plugin, 0);
        Method config = PluginMetrics.class.getDeclaredMethod("registerConfigCharts", Metrics.class, ConfigService.class);
        Method content = PluginMetrics.class.getDeclaredMethod("registerContentCharts", Metrics.class, TemplateService.class, ItemCatalog.class);
        Method store = PluginMetrics.class.getDeclaredMethod("registerMountCharts", JavaPlugin.class, Metrics.class, MountRepository.class);
        for (Method m : new Method[] {config, content, store}) {
            m.setAccessible(true);
        }
        // The methods are static, so `invoke` takes null as its target. Each gets the services of
        // the running plugin.
        config.invoke(null, metrics, plugin.services().get(ConfigService.class));
        content.invoke(null, metrics, plugin.services().get(TemplateService.class), plugin.services().get(ItemService.class).catalog());
        store.invoke(null, plugin, metrics, mounts);
        Field base = Metrics.class.getDeclaredField("metricsBase");
        Field set = MetricsBase.class.getDeclaredField("customCharts");
        Field id = CustomChart.class.getDeclaredField("chartId");
        base.setAccessible(true);
        set.setAccessible(true);
        id.setAccessible(true);
        TreeMap<String, String> out = new TreeMap<>();
        for (Object chart : (Set<?>) set.get(base.get(metrics))) {
            // The error callback does nothing and logging is off. A null result means bStats would
            // leave the chart out.
            Object json = ((CustomChart) chart).getRequestJsonObject((message, error) -> { }, false);
            // The regex drops everything up to `"data":`, so each value keeps the closing brace of
            // the outer object, and the expected strings end in `}}`.
            out.put((String) id.get(chart), json == null ? "skipped" : json.toString().replaceAll(".*\"data\":", ""));
        }
        return out;
    }

    /** The charts are registered at enable (bStats stays off) and their values follow the store and the config. */
    @Test
    void chartsFollowTheStoreAndTheConfig() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            assertTrue(run.output().contains("[AwesomeHorses] bStats metrics enabled (id 0)."), run.output());
            // Registration happens at enable, but the bStats config in the test folder has sending
            // switched off.
            assertTrue(Files.readString(new File(folder, "plugins/bStats/config.yml").toPath()).contains("enabled: false"));
            MountRepository mounts = run.database().mounts();
            TreeMap<String, String> empty = charts(run.plugin(), mounts);
            assertEquals(11, empty.size(), empty::toString);
            assertEquals("{\"value\":\"0\"}}", empty.get("mounts_per_server"));
            // With no mounts the managed-mounts chart is left out entirely.
            assertEquals("skipped", empty.get("managed_mounts"));
            assertEquals("{\"value\":\"sqlite\"}}", empty.get("storage_type"));
            assertEquals("{\"value\":\"enabled\"}}", empty.get("allow_wander"));
            assertEquals("{\"value\":\"6\"}}", empty.get("template_count"));

            // Only the file changes here. The `/ah reload` in the next run makes the plugin read
            // it.
            Files.writeString(new File(folder, "plugins/AwesomeHorses/config.yml").toPath(), Files.readString(
                    new File(folder, "plugins/AwesomeHorses/config.yml").toPath()).replace("allow-wander: true", "allow-wander: false"));
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 2", "cmd Alex /ah give donkey Alex",
                    "cmd console /ah reload");
            TreeMap<String, String> filled = charts(run.plugin(), mounts);
            // Steve gets 2 horses and Alex 1 donkey: 3 mounts across 2 owners, which falls in the
            // `1-10` bucket.
            assertEquals("{\"value\":3}}", filled.get("managed_mounts"));
            assertEquals("{\"value\":2}}", filled.get("players_with_mounts"));
            assertEquals("{\"value\":\"1-10\"}}", filled.get("mounts_per_server"));
            assertEquals("{\"values\":{\"HORSE\":2,\"DONKEY\":1}}}", filled.get("mounts_by_type"));
            assertEquals("{\"value\":\"disabled\"}}", filled.get("allow_wander"));

            // A store that cannot be reached makes the store charts report nothing instead of failing.
            run.database().disable();
            TreeMap<String, String> unreachable = charts(run.plugin(), mounts);
            assertEquals("{\"value\":\"0\"}}", unreachable.get("mounts_per_server"));
            assertEquals("skipped", unreachable.get("mounts_by_type"));
        }
    }
}
