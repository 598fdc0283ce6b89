/*
 * Runs the plug-in's Database on SQLite in a temporary folder and on MySQL through TestMySql. It
 * checks three things: Mount builder defaults survive a save and load, each repository (mounts,
 * trusts, player slots, player settings) keeps what it is given, and in network mode enable waits
 * for a MySQL named lock before migrating. Each test disables its Database in finally, so a failed
 * assertion still closes it. The mysql cases are skipped when AH_MYSQL_HOST is unset outside CI.
 */
package io.github.lansato.awesomeHorses.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The plug-in's Database on each backend; mysql runs against the store of {@link TestMySql}. */
class DatabaseTest {

    /**
     * Name of the server-level MySQL lock. The network test takes this lock from a second
     * connection so that enable has to wait for it.
     */
    private static final String LOCK = "awesomehorses_schema_migration";

    @TempDir
    Path folder;

    /**
     * Any backend other than mysql gets a SQLite file, data.db, in the per-test folder. mysql gets
     * emptied tables with a pool of 2. The false argument is the flag that
     * networkModeMigratesUnderTheLock sets to true for network mode.
     */
    private Database enabled(String backend) throws Exception {
        Database database = new Database(backend.equals("mysql") ? TestMySql.emptied(2)
                : DatabaseSettings.sqlite(new File(folder.toFile(), "data.db").getAbsolutePath()),
                false, Logger.getLogger("test"));
        database.enable();
        return database;
    }

    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void builderDefaultsReachTheDatabase(String backend) throws Exception {
        Database database = enabled(backend);
        try {
            // Set only what MountService.claimEntity sets.
            UUID owner = UUID.randomUUID();
            // Sex, age stage, anchor and level are left unset, so the values asserted below must
            // come from builder defaults that survive the round trip.
            Mount claimed = Mount.builder().id(UUID.randomUUID()).ownerUuid(owner).type(MountType.DONKEY)
                    .rarity(Rarity.COMMON).baseSpeed(0.175).baseJump(0.5).baseHealth(20).build();
            database.mounts().save(claimed);

            Mount read = database.mounts().findById(claimed.getId()).orElseThrow();
            assertEquals("M", read.getSex());
            assertEquals("ADULT", read.getAgeStage());
            assertEquals(MountAnchor.STALL, read.getAnchor());
            assertEquals(1, read.getLevel());
            // A first save gives createdAt a positive time and sets updatedAt equal to it.
            assertTrue(read.getCreatedAt() > 0);
            assertEquals(read.getCreatedAt(), read.getUpdatedAt());
            // Counting by owner and STALL finds the mount, so the defaulted anchor is also what
            // the query matches.
            assertEquals(1, database.mounts().countByOwnerAndAnchor(owner, MountAnchor.STALL));
        } finally {
            database.disable();
        }
    }

    /** Upserts update in place, trusts go with their mount, slots add up, a sort is overwritten. */
    @ParameterizedTest
    @ValueSource(strings = {"sqlite", "mysql"})
    void everyRepositoryKeepsWhatItIsGiven(String backend) throws Exception {
        Database database = enabled(backend);
        try {
            UUID owner = UUID.randomUUID();
            UUID friend = UUID.randomUUID();
            Mount mount = Mount.builder().id(UUID.randomUUID()).ownerUuid(owner).type(MountType.HORSE)
                    .rarity(Rarity.EPIC).baseSpeed(0.3).baseJump(0.7).baseHealth(30).build();
            database.mounts().save(mount);
            mount.setLevel(7);
            mount.setDisplayName("<gold>Blitz ⚡ Öl");
            // Saving the same id again updates the row instead of adding one: count stays 1, and
            // the new level and display name are read back. The name mixes markup, a non-ASCII
            // symbol and an umlaut, so it must survive each backend's text encoding.
            database.mounts().save(mount);
            assertEquals(1, database.mounts().count());
            assertEquals(7, database.mounts().findByOwner(owner).get(0).getLevel());
            assertEquals("<gold>Blitz ⚡ Öl", database.mounts().findById(mount.getId()).orElseThrow().getDisplayName());

            database.trusts().add(mount.getId(), friend);
            // Adding the same trust twice leaves one entry; findAll holds a set per mount.
            database.trusts().add(mount.getId(), friend);
            assertEquals(Map.of(mount.getId(), Set.of(friend)), database.trusts().findAll());

            // addExtraSlots returns the new total: 3, then 3 + 2 = 5. A negative amount for a
            // player with none gives 0, not -3, and still leaves a row, since findAll lists friend
            // with 0.
            assertEquals(3, database.playerSlots().addExtraSlots(owner, 3));
            assertEquals(5, database.playerSlots().addExtraSlots(owner, 2));
            assertEquals(0, database.playerSlots().addExtraSlots(friend, -3));
            assertEquals(Map.of(owner, 5, friend, 0), database.playerSlots().findAll());

            database.playerSettings().setStallSort(owner, "LEVEL");
            // The second sort replaces the first, so only RARITY is stored for the owner.
            database.playerSettings().setStallSort(owner, "RARITY");
            assertEquals(Optional.of("RARITY"), database.playerSettings().getStallSort(owner));
            assertEquals(Map.of(owner, "RARITY"), database.playerSettings().findAll());

            // Deleting the mount also removes its trusts, so no trust is left for the mount.
            assertTrue(database.mounts().delete(mount.getId()));
            assertFalse(database.trusts().isTrusted(mount.getId(), friend));
            assertTrue(database.trusts().findAll().isEmpty());
        } finally {
            database.disable();
        }
    }

    /** In network mode the schema migration waits for the server-level lock another server holds. */
    @Test
    void networkModeMigratesUnderTheLock() throws Exception {
        // Pool of 2 for the Database. The lock is held on a separate connection opened below.
        DatabaseSettings settings = TestMySql.emptied(2);
        Database database = new Database(settings, true, Logger.getLogger("test"));
        try (Connection other = DriverManager.getConnection(settings.jdbcUrl(), settings.getUsername(), settings.getPassword())) {
            // GET_LOCK with a 5-second timeout returns 1 once this connection holds the lock.
            assertEquals(1, single(other, "SELECT GET_LOCK(?, 5)", LOCK));
            // The release runs on the same connection that took the lock, because a MySQL named
            // lock can only be released by the session holding it. It comes about 1.5 seconds
            // later.
            Thread release = new Thread(() -> {
                try {
                    Thread.sleep(1500);
                    single(other, "SELECT RELEASE_LOCK(?)", LOCK);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            });
            long start = System.nanoTime();
            release.start();
            database.enable();
            // enable must have taken at least 1.4 seconds, just under the 1.5-second sleep, which
            // shows it waited for the lock before migrating.
            assertTrue(System.nanoTime() - start >= 1_400_000_000L, "migrated before the lock was free");
            release.join();
            // IS_FREE_LOCK returns 1, so the Database released the lock after migrating.
            assertEquals(1, single(other, "SELECT IS_FREE_LOCK(?)", LOCK));
            // The migration recorded schema version 14 in ah_meta.
            assertEquals(14, single(other, "SELECT v FROM ah_meta WHERE k = ?", "schema_version"));
        } finally {
            database.disable();
        }
    }

    /**
     * Runs a query with one string parameter and returns the first column of its first row as an
     * int. The statement and result set are closed on return.
     */
    private static int single(Connection connection, String sql, String value) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, value);
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getInt(1);
            }
        }
    }
}
