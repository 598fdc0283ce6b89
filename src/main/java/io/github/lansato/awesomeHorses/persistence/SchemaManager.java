/*
 * Brings the database schema up to the newest version by running numbered DDL migrations once
 * each. The applied version is stored as text in the ah_meta key/value table. migrate creates that
 * table if needed, reads the stored version, then applies every listed migration with a higher
 * number. Each migration runs in its own transaction on the one connection migrate opens. The new
 * version is written inside that same transaction, so progress is recorded one migration at a
 * time.
 */
package io.github.lansato.awesomeHorses.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/**
 * Applies versioned schema migrations. The applied version is stored in {@code ah_meta}.
 */
public final class SchemaManager {

    /**
     * Key of the ah_meta row holding the applied schema version; the value is stored as a decimal
     * string.
     */
    private static final String META_KEY_SCHEMA_VERSION = "schema_version";

    /** Ordered migrations, applied in version order. */
    private static final List<Migration> MIGRATIONS = List.of(
            new Migration(1, List.of(
                    """
                    CREATE TABLE IF NOT EXISTS ah_mounts (
                      id             CHAR(36)    PRIMARY KEY,
                      owner_uuid     CHAR(36)    NOT NULL,
                      type           VARCHAR(32) NOT NULL,
                      display_name   VARCHAR(128),
                      rarity         VARCHAR(16) NOT NULL,
                      level          INT         NOT NULL DEFAULT 1,
                      exp            BIGINT      NOT NULL DEFAULT 0,
                      bond           INT         NOT NULL DEFAULT 0,
                      blocks_walked  BIGINT      NOT NULL DEFAULT 0,
                      base_speed     DOUBLE      NOT NULL,
                      base_jump      DOUBLE      NOT NULL,
                      base_health    DOUBLE      NOT NULL,
                      coat_color     VARCHAR(16),
                      coat_style     VARCHAR(16),
                      sex            VARCHAR(8)  NOT NULL DEFAULT 'M',
                      age_stage      VARCHAR(16) NOT NULL DEFAULT 'ADULT',
                      model_id       VARCHAR(64),
                      genetics       TEXT,
                      equipment      TEXT,
                      inventory_data TEXT,
                      status_data    TEXT,
                      anchor         VARCHAR(8)  NOT NULL DEFAULT 'STALL',
                      created_at     BIGINT      NOT NULL,
                      updated_at     BIGINT      NOT NULL
                    )
                    """,
                    "CREATE INDEX idx_mounts_owner ON ah_mounts(owner_uuid)",
                    """
                    CREATE TABLE IF NOT EXISTS ah_trusted (
                      mount_id     CHAR(36) NOT NULL,
                      trusted_uuid CHAR(36) NOT NULL,
                      PRIMARY KEY (mount_id, trusted_uuid),
                      FOREIGN KEY (mount_id) REFERENCES ah_mounts(id) ON DELETE CASCADE
                    )
                    """,
                    """
                    CREATE TABLE IF NOT EXISTS ah_player_settings (
                      player_uuid   CHAR(36) PRIMARY KEY,
                      language      VARCHAR(8),
                      auto_mount    BOOLEAN  DEFAULT 0,
                      trail         VARCHAR(32),
                      notifications BOOLEAN  DEFAULT 1
                    )
                    """
            )),
            new Migration(2, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN head_texture TEXT"
            )),
            new Migration(3, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN fire_immune BOOLEAN NOT NULL DEFAULT 0"
            )),
            new Migration(4, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN template_id VARCHAR(64)"
            )),
            new Migration(5, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN injured_until BIGINT"
            )),
            new Migration(6, List.of(
                    "DROP TABLE IF EXISTS ah_player_settings"
            )),
            new Migration(7, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN favorite BOOLEAN NOT NULL DEFAULT 0"
            )),
            new Migration(8, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN icon_material VARCHAR(64)",
                    "ALTER TABLE ah_mounts ADD COLUMN icon_model_data INT NOT NULL DEFAULT 0"
            )),
            new Migration(9, List.of(
                    """
                    CREATE TABLE IF NOT EXISTS ah_player_slots (
                      player_uuid CHAR(36) PRIMARY KEY,
                      extra_slots INT NOT NULL DEFAULT 0
                    )
                    """
            )),
            new Migration(10, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN equipment_data TEXT"
            )),
            new Migration(11, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN base_regen DOUBLE NOT NULL DEFAULT 0",
                    "ALTER TABLE ah_mounts ADD COLUMN revive_health DOUBLE"
            )),
            new Migration(12, List.of(
                    "ALTER TABLE ah_mounts ADD COLUMN base_acceleration DOUBLE NOT NULL DEFAULT 0"
            )),
            new Migration(13, List.of(
                    """
                    CREATE TABLE IF NOT EXISTS ah_player_settings (
                      player_uuid CHAR(36)    PRIMARY KEY,
                      stall_sort  VARCHAR(16)
                    )
                    """
            )),
            new Migration(14, List.of(
                    // Last-ridden timestamp, defaulting to 0.
                    "ALTER TABLE ah_mounts ADD COLUMN last_ridden BIGINT NOT NULL DEFAULT 0"
            ))
    );

    private final DataSource dataSource;

    /**
     * Only holds the data source; no connection is opened until migrate runs.
     */
    public SchemaManager(@NotNull DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** Applies every migration the database has not yet seen, in order. */
    public void migrate() throws SQLException {
        // One connection is borrowed for the whole run and shared by every helper below, so the
        // transaction set up in apply covers both the DDL and the version write.
        try (Connection connection = dataSource.getConnection()) {
            // Must come before currentVersion, since on a fresh database ah_meta does not exist
            // and the SELECT would fail.
            ensureMetaTable(connection);
            int current = currentVersion(connection);
            // Walks MIGRATIONS in list order without sorting, so each new entry has to be appended
            // with the next higher number to run after the ones before it.
            for (Migration migration : MIGRATIONS) {
                // Strict comparison skips what is already applied: with a stored version of 11,
                // only 12, 13 and 14 run; on a fresh database current is 0, so all fourteen run.
                if (migration.version() > current) {
                    apply(connection, migration);
                }
            }
        }
    }

    private void ensureMetaTable(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // IF NOT EXISTS makes this a no-op on every start after the first.
            statement.execute("CREATE TABLE IF NOT EXISTS ah_meta (k VARCHAR(32) PRIMARY KEY, v VARCHAR(64))");
        }
    }

    private int currentVersion(Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT v FROM ah_meta WHERE k = ?")) {
            statement.setString(1, META_KEY_SCHEMA_VERSION);
            try (ResultSet result = statement.executeQuery()) {
                if (result.next()) {
                    // Integer.parseInt throws NumberFormatException if the stored text is not a
                    // plain integer, and that escapes migrate unchecked.
                    return Integer.parseInt(result.getString("v"));
                }
                // No schema_version row means nothing has been applied yet, so every migration
                // counts as pending.
                return 0;
            }
        }
    }

    private void apply(Connection connection, Migration migration) throws SQLException {
        // The caller's auto-commit setting is remembered so the finally block can restore it on
        // the pooled connection.
        boolean previousAutoCommit = connection.getAutoCommit();
        // Turning auto-commit off groups this migration's statements and its version write into
        // one transaction.
        connection.setAutoCommit(false);
        try (Statement statement = connection.createStatement()) {
            for (String ddl : migration.statements()) {
                // Statements run in their listed order; for version 8 the icon_material column is
                // added before icon_model_data.
                statement.execute(ddl);
            }
            // Recording the version before commit ties it to this migration: if version 9 fails,
            // the stored value stays 8 and the next start retries 9.
            writeVersion(connection, migration.version());
            connection.commit();
        } catch (SQLException ex) {
            // Roll back the failed migration before rethrowing.
            connection.rollback();
            // Rethrowing also stops the loop in migrate, so no later migration is attempted after
            // a failure.
            throw ex;
        } finally {
            connection.setAutoCommit(previousAutoCommit);
        }
    }

    /**
     * Upsert by hand: try UPDATE first and INSERT only when no row matched. On a fresh database
     * the first migration inserts the row with 1; migrations 2 onward update it.
     */
    private void writeVersion(Connection connection, int version) throws SQLException {
        try (PreparedStatement update = connection.prepareStatement(
                "UPDATE ah_meta SET v = ? WHERE k = ?")) {
            update.setString(1, Integer.toString(version));
            update.setString(2, META_KEY_SCHEMA_VERSION);
            if (update.executeUpdate() == 0) {
                try (PreparedStatement insert = connection.prepareStatement(
                        "INSERT INTO ah_meta (k, v) VALUES (?, ?)")) {
                    insert.setString(1, META_KEY_SCHEMA_VERSION);
                    insert.setString(2, Integer.toString(version));
                    insert.executeUpdate();
                }
            }
        }
    }

    /**
     * Pairs a schema version with the DDL statements that bring the schema to it.
     */
    private record Migration(int version, List<String> statements) {
    }
}
