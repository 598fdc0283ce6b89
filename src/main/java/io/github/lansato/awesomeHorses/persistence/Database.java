package io.github.lansato.awesomeHorses.persistence;

import io.github.lansato.awesomeHorses.core.Service;
import io.github.lansato.awesomeHorses.lib.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Owns the HikariCP pool, schema migration, and repositories.
 *
 * <p>All database I/O is synchronous.
 */
public final class Database implements Service {

    /** MySQL {@code GET_LOCK} name serializing schema migrations across servers. */
    private static final String MIGRATION_LOCK = "awesomehorses_schema_migration";
    private static final int MIGRATION_LOCK_TIMEOUT_SECONDS = 60;

    private final DatabaseSettings settings;
    /** In network mode on MySQL, migrations run under a server-level lock. */
    private final boolean networkMode;
    private final Logger logger;

    private HikariDataSource dataSource;
    private MountRepository mountRepository;
    private TrustRepository trustRepository;
    private PlayerSlotRepository playerSlotRepository;
    private PlayerSettingsRepository playerSettingsRepository;

    public Database(@NotNull DatabaseSettings settings, boolean networkMode, @NotNull Logger logger) {
        this.settings = settings;
        this.networkMode = networkMode;
        this.logger = logger;
    }

    @Override
    public void enable() throws Exception {
        this.dataSource = HikariDataSourceFactory.create(settings);
        // Migration runs before the repositories are built; if it throws, they stay null and every
        // accessor keeps throwing IllegalStateException.
        migrate();
        this.mountRepository = new SqlMountRepository(dataSource, logger);
        this.trustRepository = new SqlTrustRepository(dataSource);
        this.playerSlotRepository = new SqlPlayerSlotRepository(dataSource);
        this.playerSettingsRepository = new SqlPlayerSettingsRepository(dataSource);
        logger.info("Database connected (" + settings.getType() + "), schema up to date.");
    }

    @Override
    public void disable() {
        // Tolerates a call before enable() or a repeated call. Nulling the repositories makes the
        // accessors reject use again until the next enable().
        if (dataSource != null && !dataSource.isClosed()) {
            dataSource.close();
        }
        dataSource = null;
        mountRepository = null;
        trustRepository = null;
        playerSlotRepository = null;
        playerSettingsRepository = null;
    }

    /**
     * Runs {@link SchemaManager#migrate()}.
     *
     * <p>In network mode on MySQL the migration runs while holding a server-level
     * {@code GET_LOCK} on a dedicated connection, so servers sharing the database migrate
     * one at a time. Otherwise it runs directly.
     */
    private void migrate() throws SQLException {
        SchemaManager schema = new SchemaManager(dataSource);
        // GET_LOCK is a MySQL function, so SQLite and non-network setups migrate without a lock.
        if (!networkMode || settings.getType() != StorageType.MYSQL) {
            schema.migrate();
            return;
        }
        // GET_LOCK is held by this session, so this connection stays open for the whole migration.
        // SchemaManager borrows its own second connection from the pool.
        try (Connection lockConnection = dataSource.getConnection()) {
            acquireMigrationLock(lockConnection);
            try {
                schema.migrate();
            } finally {
                // Released in finally so the lock is dropped even when the migration throws.
                releaseMigrationLock(lockConnection);
            }
        }
    }

    private void acquireMigrationLock(Connection connection) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("SELECT GET_LOCK(?, ?)")) {
            statement.setString(1, MIGRATION_LOCK);
            statement.setInt(2, MIGRATION_LOCK_TIMEOUT_SECONDS);
            try (ResultSet result = statement.executeQuery()) {
                // GET_LOCK returns 1 on acquire, 0 on timeout, NULL on error.
                Integer acquired = result.next() ? (Integer) result.getObject(1) : null;
                // Both a timeout (0) and an error (NULL) abort enable(), so the migration never
                // runs without the lock.
                if (acquired == null || acquired != 1) {
                    throw new SQLException("Could not acquire schema migration lock within "
                            + MIGRATION_LOCK_TIMEOUT_SECONDS + "s");
                }
            }
        }
    }

    /**
     * Failures are only logged because this runs in a finally block; throwing here would replace
     * any exception from the migration.
     */
    private void releaseMigrationLock(Connection connection) {
        try (PreparedStatement statement = connection.prepareStatement("SELECT RELEASE_LOCK(?)")) {
            statement.setString(1, MIGRATION_LOCK);
            statement.execute();
        } catch (SQLException ex) {
            logger.warning("Failed to release schema migration lock: " + ex.getMessage());
        }
    }

    /** @return the mount repository. @throws IllegalStateException before {@link #enable()} */
    public @NotNull MountRepository mounts() {
        if (mountRepository == null) {
            throw new IllegalStateException("Database is not enabled.");
        }
        return mountRepository;
    }

    /** @return the trust repository. @throws IllegalStateException before {@link #enable()} */
    public @NotNull TrustRepository trusts() {
        if (trustRepository == null) {
            throw new IllegalStateException("Database is not enabled.");
        }
        return trustRepository;
    }

    /** @return the per-player slot repository. @throws IllegalStateException before {@link #enable()} */
    public @NotNull PlayerSlotRepository playerSlots() {
        if (playerSlotRepository == null) {
            throw new IllegalStateException("Database is not enabled.");
        }
        return playerSlotRepository;
    }

    /** @return the per-player settings repository. @throws IllegalStateException before {@link #enable()} */
    public @NotNull PlayerSettingsRepository playerSettings() {
        if (playerSettingsRepository == null) {
            throw new IllegalStateException("Database is not enabled.");
        }
        return playerSettingsRepository;
    }

    /** @return all repositories in one grouped handle. @throws IllegalStateException before {@link #enable()} */
    public @NotNull RepositorySet repositories() {
        // Goes through the checked accessors, so one missing repository makes the whole call
        // throw.
        return new RepositorySet(mounts(), trusts(), playerSlots(), playerSettings());
    }
}
