/*
 * Checks ConfigUpdater.applyDefaults against a bundled YAML resource in a temporary data folder. A
 * missing file is copied byte for byte from the resource. An existing file keeps its own values
 * and extra keys and gains the keys it lacks. A file that does not parse makes the call throw and
 * is left untouched. Each test builds its own plugin over the JUnit-managed folder, so no state is
 * shared between tests.
 */
package io.github.lansato.awesomeHorses.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigUpdaterTest {

    /** The bundled copy, src/test/resources/updater-test.yml. */
    private static final String RESOURCE = "updater-test.yml";

    @TempDir
    Path folder;

    /**
     * Creates an anonymous JavaPlugin with no loader or description, using the temporary folder as
     * its data folder, a fixed logger and an empty library list, so that applyDefaults can read
     * the resource and write the file.
     */
    private JavaPlugin plugin() {
        JavaPlugin plugin = new JavaPlugin() {
        };
        plugin.init(null, null, folder.toFile(), Logger.getLogger("test"), List.of());
        return plugin;
    }

    @Test
    void copiesAMissingFileThenAddsNewKeysAndKeepsTheUsersValues() throws Exception {
        JavaPlugin plugin = plugin();
        File file = new File(folder.toFile(), RESOURCE);
        // No file exists yet, so the value 64 comes from the freshly copied resource; the fallback
        // 0 would mean the key was missing.
        assertEquals(64, ConfigUpdater.applyDefaults(plugin, RESOURCE).getInt("despawn.max-distance", 0));
        assertEquals(Files.readString(file.toPath()),
                new String(plugin.getResource(RESOURCE).readAllBytes()));

        // The user's file overrides max-distance with 10, adds its own key and lacks on-logout, so
        // the merge has something to add and something to keep.
        Files.writeString(file.toPath(), "despawn:\n  max-distance: 10\nown-key: kept\n");
        FileConfiguration merged = ConfigUpdater.applyDefaults(plugin, RESOURCE);
        assertEquals(10, merged.getInt("despawn.max-distance", 0));
        assertEquals(true, merged.getBoolean("despawn.on-logout", false));
        assertEquals("kept", merged.getString("own-key"));
        // A second merge over already merged content yields the same key set, so repeated runs add
        // nothing further.
        assertEquals(merged.getKeys(true), ConfigUpdater.applyDefaults(plugin, RESOURCE).getKeys(true));
    }

    @Test
    void aBrokenFileIsReportedAndLeftAsItIs() throws Exception {
        Path file = folder.resolve(RESOURCE);
        Files.writeString(file, "despawn: [unclosed\n");
        assertThrows(IllegalStateException.class, () -> ConfigUpdater.applyDefaults(plugin(), RESOURCE));
        // The broken text is still there unchanged, so a failed load does not replace the user's
        // file with the defaults.
        assertEquals("despawn: [unclosed\n", Files.readString(file));
    }
}
