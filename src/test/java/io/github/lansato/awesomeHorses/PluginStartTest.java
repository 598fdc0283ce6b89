/*
 * Starts the plug-in on a test server in a temporary folder and checks that it enables, creates
 * its SQLite file and language file, and opens the stall inventory when a joined player types /ah.
 */
package io.github.lansato.awesomeHorses;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.gui.StallHolder;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginStartTest {

    @TempDir
    File folder;

    /** Boots the plug-in as the stand-in server's start does: its plugin.yml, resources and onEnable. */
    @Test
    void enablesOnSqliteAndOpensTheStallOfAJoinedPlayer() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // The output supplier runs only on failure, so the server's whole log appears in the
            // message.
            assertTrue(run.plugin().isEnabled(), run::output);
            assertTrue(new File(folder, "plugins/AwesomeHorses/data.db").isFile());
            assertTrue(new File(folder, "plugins/AwesomeHorses/lang/en.yml").isFile());

            run.run("join Steve", "cmd Steve /ah");

            assertInstanceOf(StallHolder.class, run.server.getPlayerExact("Steve").getOpenInventory().getTopInventory().getHolder(), run::output);
        }
    }
}
