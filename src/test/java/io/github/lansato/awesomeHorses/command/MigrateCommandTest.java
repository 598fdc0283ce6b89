/*
 * Runs the plug-in three times over one folder: on SQLite to create data, on MySQL to copy that
 * data in, then on a fresh SQLite file to copy it back. A migrate without confirm only reports the
 * counts. A target that already holds data is refused.
 */
package io.github.lansato.awesomeHorses.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.persistence.RepositorySet;
import io.github.lansato.awesomeHorses.persistence.TestMySql;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MigrateCommandTest {

    @TempDir
    File folder;

    /** Two mounts, a trust, slots and a sort go from SQLite into an empty MySQL store and back into an empty SQLite one. */
    @Test
    void copiesBothWaysIntoAnEmptyStoreOnly() throws Exception {
        TestMySql.emptied(2);
        TestMySql.writeConfig(folder, "sqlite", false);
        UUID steve;
        UUID alex;
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 2");
            steve = run.server.getPlayerExact("Steve").getUniqueId();
            alex = run.server.getPlayerExact("Alex").getUniqueId();
            // A trust, extra slots and a stall sort are written straight into the repositories.
            // They give the single trust, slot entry and setting counted later.
            RepositorySet sqlite = run.database().repositories();
            sqlite.trusts().add(sqlite.mounts().findByOwner(steve).get(0).getId(), alex);
            sqlite.playerSlots().addExtraSlots(steve, 3);
            sqlite.playerSettings().setStallSort(steve, "LEVEL");

            // An unknown type and the already active backend are both refused before any copying.
            String printed = run.run("cmd Alex /ah migrate postgres", "cmd Alex /ah migrate sqlite");
            assertTrue(printed.contains("» Unknown storage type: postgres"), printed);
            assertTrue(printed.contains("» sqlite is already the active storage."), printed);
        }

        TestMySql.writeConfig(folder, "mysql", false);
        try (StandInRun run = new StandInRun(folder)) {
            // Without confirm, only the counts are reported. The first confirm copies, and the
            // second finds MySQL no longer empty.
            String printed = run.run("join Alex op", "cmd Alex /ah migrate sqlite", "cmd Alex /ah migrate sqlite confirm",
                    "cmd Alex /ah migrate sqlite confirm");
            assertTrue(printed.contains("» Would copy 2 mounts, 1 trusts, 1 slot entries and 1 settings from sqlite to mysql."), printed);
            assertTrue(printed.contains("» Copied 2 mounts, 1 trusts, 1 slot entries and 1 settings from sqlite to mysql."), printed);
            assertTrue(printed.contains("» The active storage (mysql) is not empty."), printed);
            // The UUIDs saved from the first run identify the owners, since Steve does not join
            // this run.
            assertCopied(run.database().repositories(), steve, alex);
        }

        // Removing the SQLite file gives the third run an empty SQLite store to copy into.
        Files.delete(new File(folder, "plugins/AwesomeHorses/data.db").toPath());
        TestMySql.writeConfig(folder, "sqlite", false);
        try (StandInRun run = new StandInRun(folder)) {
            String printed = run.run("join Alex op", "cmd Alex /ah migrate mysql confirm");
            assertTrue(printed.contains("» Copied 2 mounts, 1 trusts, 1 slot entries and 1 settings from mysql to sqlite."), printed);
            assertCopied(run.database().repositories(), steve, alex);

            // The source settings are read when the command runs: a user the server refuses is a source error.
            Path config = new File(folder, "plugins/AwesomeHorses/config.yml").toPath();
            // Replaces the first user line in config.yml, so the MySQL source is opened with a
            // user the server refuses.
            Files.writeString(config, Files.readString(config).replaceFirst("user: .*", "user: nobody"));
            printed = run.run("cmd Alex /ah migrate mysql");
            assertTrue(printed.contains("» Could not read the source storage: "), printed);
        }
    }

    /**
     * Picks the only trusted mount, then checks its owner, the trusted player, the extra slots of
     * 3 and the sort.
     */
    private static void assertCopied(RepositorySet target, UUID steve, UUID alex) {
        assertEquals(2, target.mounts().countByOwner(steve));
        // Only one trust was written, so the first key of findAll is the trusted mount.
        UUID trustedMount = target.trusts().findAll().keySet().iterator().next();
        assertEquals(Map.of(trustedMount, Set.of(alex)), target.trusts().findAll());
        assertEquals(steve, target.mounts().findById(trustedMount).orElseThrow().getOwnerUuid());
        assertEquals(3, target.playerSlots().getExtraSlots(steve));
        assertEquals(Optional.of("LEVEL"), target.playerSettings().getStallSort(steve));
    }
}
