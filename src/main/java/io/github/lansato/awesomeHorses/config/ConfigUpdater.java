package io.github.lansato.awesomeHorses.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps a YAML file in the data folder up to date with the copy bundled in the plug-in jar.
 */
public final class ConfigUpdater {

    private ConfigUpdater() {
    }

    /**
     * Copies {@code resource} out of the jar when the data folder lacks it, then adds every key the
     * bundled copy has and the file on disk lacks, and writes the file back only when a key was
     * added. Values and extra keys of the file on disk are kept.
     *
     * @return the file on disk merged with the bundled defaults
     * @throws IllegalStateException when the file on disk cannot be read or parsed, so a broken
     *                               file is never overwritten
     */
    public static @NotNull FileConfiguration applyDefaults(@NotNull JavaPlugin plugin, @NotNull String resource) {
        File file = new File(plugin.getDataFolder(), resource);
        YamlConfiguration bundled = readBundled(plugin, resource);
        if (!file.exists() && bundled != null) {
            plugin.saveResource(resource, false);
        }
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.load(file);
            }
            if (bundled == null) {
                return config;
            }
            boolean added = false;
            for (String key : bundled.getKeys(true)) {
                // Sections are filled key by key, so only leaf values are copied.
                if (bundled.getConfigurationSection(key) == null && !config.contains(key)) {
                    config.set(key, bundled.get(key));
                    added = true;
                }
            }
            if (added) {
                config.save(file);
            }
            return config;
        } catch (IOException | InvalidConfigurationException ex) {
            throw new IllegalStateException("Could not read " + file + ": " + ex.getMessage(), ex);
        }
    }

    private static YamlConfiguration readBundled(JavaPlugin plugin, String resource) {
        try (InputStream stream = plugin.getResource(resource)) {
            return stream == null ? null
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new IllegalStateException("Could not read bundled " + resource + ": " + ex.getMessage(), ex);
        }
    }
}
