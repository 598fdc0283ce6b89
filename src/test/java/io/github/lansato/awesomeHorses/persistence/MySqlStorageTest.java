/*
 * Runs the whole plug-in through StandInRun on MySQL in network mode, driving joins, commands,
 * clicks and quits as scripted lines. It checks that mounts given to a player survive a second
 * start on the same folder. It also checks that a quit despawns the summoned horse and saves it at
 * once. The only state shared between the two runs is the MySQL tables and the config in the
 * folder.
 */
package io.github.lansato.awesomeHorses.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MySqlStorageTest {

    @TempDir
    File folder;

    /** On MySQL in network mode: given mounts outlive a restart, and a quit despawns and saves the summoned one at once. */
    @Test
    void givenMountsOutliveARestartAndAQuitSavesTheSummonedOne() throws Exception {
        // Drops the plug-in's tables so no mounts from earlier runs remain. The test is skipped
        // when no MySQL is configured.
        TestMySql.emptied(2);
        // The config written to the temp folder gives both runs below the same MySQL settings.
        TestMySql.writeConfig(folder, "mysql", true);
        UUID steve;
        try (StandInRun run = new StandInRun(folder)) {
            assertTrue(run.plugin().isEnabled(), run::output);
            // Alex, an op, gives Steve two horses; Steve then opens /ah and clicks slot 0, which
            // the next check shows summons a horse.
            String printed = run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 2", "cmd Steve /ah", "click Steve 0");
            assertTrue(printed.contains("[to Alex] AwesomeHorses » Gave 2x horse to Steve."), printed);
            assertTrue(run.run("entities").contains("Horse at world"), run::output);
            steve = run.server.getPlayerExact("Steve").getUniqueId();
            // Taken before the quit, so an updatedAt at or after this time shows a save happened
            // on the quit.
            long beforeQuit = System.currentTimeMillis();

            // despawn.on-logout is off (TestMySql.writeConfig): network mode alone despawns and saves.
            run.run("quit Steve");

            assertFalse(run.run("entities").contains("Horse at world"), run::output);
            List<Mount> saved = run.database().mounts().findByOwner(steve);
            assertEquals(2, saved.size());
            // At least one of the two stored mounts carries a save time from the quit.
            assertTrue(saved.stream().anyMatch(mount -> mount.getUpdatedAt() >= beforeQuit), run::output);
        }
        // A second run on the same folder, which sees only what MySQL kept.
        try (StandInRun run = new StandInRun(folder)) {
            assertEquals(2, run.database().mounts().countByOwner(steve));
            String printed = run.run("join Steve", "cmd Steve /ah", "slots Steve");
            // After the restart, the menu's Statistics item counts both mounts.
            assertTrue(printed.contains("'Statistics' lore=[Mounts: 2,"), printed);
        }
    }
}
