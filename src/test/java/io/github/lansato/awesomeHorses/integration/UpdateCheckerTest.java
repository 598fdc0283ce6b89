/*
 * Covers the update checker in three ways. First, whether the check runs at enable depending on
 * `check-for-updates`, seen through a FINE log line when its endpoint cannot be reached. Second,
 * the version comparison in `isNewer`. Third, the join notice that `UpdateNotifyListener` sends
 * after the private `report` method has recorded a version.
 */
package io.github.lansato.awesomeHorses.integration;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import java.io.File;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {

    @TempDir
    File folder;

    /** With check-for-updates on, the check runs at enable and logs (at FINE) that its endpoint cannot be reached; off, it does not run. */
    @Test
    void checkRunsAtEnableOnlyWhenSwitchedOn() throws Exception {
        Logger log = Logger.getLogger("standin.AwesomeHorses");
        log.setLevel(Level.FINE);
        try {
            // Each run gets its own subfolder, so the config written for the off case does not
            // affect the on case.
            try (StandInRun run = new StandInRun(new File(folder, "on"))) {
                run.run("tick");
                assertTrue(run.output().contains("[AwesomeHorses] FINE: Update check failed: "), run.output());
            }
            StandInRun.writeConfig(new File(folder, "off"), "check-for-updates: false\n");
            try (StandInRun run = new StandInRun(new File(folder, "off"))) {
                run.run("tick");
                assertFalse(run.output().contains("Update check"), run.output());
            }
        } finally {
            // A null level makes the logger inherit its parent's level again, so other tests do
            // not get FINE output.
            log.setLevel(null);
        }
    }

    @Test
    void versionsCompareByTheirNumbersThenTheirSuffix() {
        // Parts compare as numbers: 10 beats 9, although the text `1.10` sorts before `1.9`.
        assertTrue(UpdateChecker.isNewer("1.10.0", "1.9.0"));
        assertTrue(UpdateChecker.isNewer("v1.0.1", "1.0.0"));
        // A release counts as newer than a SNAPSHOT of the same numbers, and suffixes compare
        // among themselves (rc2 after rc1).
        assertTrue(UpdateChecker.isNewer("1.0.0", "1.0.0-SNAPSHOT"));
        assertTrue(UpdateChecker.isNewer("1.0.0-rc2", "1.0.0-rc1"));
        assertFalse(UpdateChecker.isNewer("1.0.0-SNAPSHOT", "1.0.0"));
        // `1.0` is not newer than `1.0.0`, so a missing trailing part does not count as newer.
        assertFalse(UpdateChecker.isNewer("1.0", "1.0.0"));
        assertFalse(UpdateChecker.isNewer("0.9.12", "1.0.0"));
        // Blank or null input is never newer, so an empty reply from the endpoint produces no
        // notice.
        assertFalse(UpdateChecker.isNewer(" ", "1.0.0"));
        assertFalse(UpdateChecker.isNewer(null, "1.0.0"));
    }

    /** After a check has found a newer version, a joining admin is told, a joining player is not. */
    @Test
    void adminsAreToldOfANewerVersionOnJoin() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            UpdateChecker checker = new UpdateChecker(run.plugin());
            Method report = UpdateChecker.class.getDeclaredMethod("report", String.class);
            report.setAccessible(true);
            // The first report equals the running version. The second is padded with spaces and is
            // the one announced, trimmed, in the log and the messages.
            report.invoke(checker, "1.0.0");
            report.invoke(checker, " 1.2.0 ");
            run.server.getPluginManager().registerEvents(
                    new UpdateNotifyListener(checker, run.plugin().services().get(MessageService.class)), run.plugin());
            String out = run.run("join Alex op", "join Steve", "join Mod awesomehorses.admin.reload");
            assertTrue(run.output().contains("[AwesomeHorses] WARNING: A new AwesomeHorses version is available: 1.2.0 (running 1.0.0)."), out);
            assertTrue(out.contains("[to Alex] AwesomeHorses » Version 1.2.0 is available (you have 1.0.0): https://www.spigotmc.org/resources/137175"), out);
            // Mod has only the reload admin node and is still told, so that node is enough for the
            // notice.
            assertTrue(out.contains("[to Mod] AwesomeHorses » Version 1.2.0"), out);
            assertFalse(out.contains("[to Steve]"), out);
        }
    }
}
