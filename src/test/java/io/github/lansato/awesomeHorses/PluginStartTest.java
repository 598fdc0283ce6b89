package io.github.lansato.awesomeHorses;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.gui.StallHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import standin.StandInPlayer;
import standin.StandInServer;

class PluginStartTest {

    @TempDir
    File folder;

    /** Boots the plug-in as the stand-in server's start does: its plugin.yml, resources and onEnable. */
    @Test
    void enablesOnSqliteAndOpensTheStallOfAJoinedPlayer() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StandInServer server = StandInServer.start(folder, new PrintStream(out, true, StandardCharsets.UTF_8),
                List.of(new File("target/classes")));
        try {
            assertTrue(server.getPluginManager().getPlugin("AwesomeHorses").isEnabled(), out::toString);
            assertTrue(new File(folder, "plugins/AwesomeHorses/data.db").isFile());
            assertTrue(new File(folder, "plugins/AwesomeHorses/lang/en.yml").isFile());

            StandInPlayer steve = server.join("Steve", false, List.of());
            new Console(server).execute("cmd Steve /ah");

            assertInstanceOf(StallHolder.class, steve.getOpenInventory().getTopInventory().getHolder(), out::toString);
        } finally {
            server.stop();
        }
    }
}
