/*
 * Keeps trust grants as (mount_id, trusted_uuid) rows in ah_trusted, both stored as UUID strings.
 * Each method borrows its own connection, runs its statement and closes everything before
 * returning, so the class keeps no state between calls and no returned value holds a JDBC
 * resource. add pairs an existence check with an insert and checks again when the insert fails, so
 * it can run up to three statements on separate connections. Reads build fresh sets and maps from
 * the rows, and each SQLException is rethrown as a DataAccessException, naming the mount where
 * there is one.
 */
package io.github.lansato.awesomeHorses.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/**
 * JDBC-backed {@link TrustRepository}. {@link #getTrusted} returns a copy so callers
 * can iterate freely without holding a JDBC resource open.
 */
public final class SqlTrustRepository implements TrustRepository {

    private static final String INSERT = "INSERT INTO ah_trusted (mount_id, trusted_uuid) VALUES (?, ?)";
    private static final String DELETE = "DELETE FROM ah_trusted WHERE mount_id = ? AND trusted_uuid = ?";
    private static final String SELECT_ONE = "SELECT 1 FROM ah_trusted WHERE mount_id = ? AND trusted_uuid = ?";
    private static final String SELECT_ALL = "SELECT trusted_uuid FROM ah_trusted WHERE mount_id = ?";
    private static final String DELETE_ALL = "DELETE FROM ah_trusted WHERE mount_id = ?";
    private static final String SELECT_ALL_ENTRIES = "SELECT mount_id, trusted_uuid FROM ah_trusted";

    private final DataSource dataSource;

    /**
     * Connections are taken from dataSource per call and never kept in this object.
     */
    public SqlTrustRepository(@NotNull DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void add(@NotNull UUID mountId, @NotNull UUID trustedUuid) {
        // An existing pair makes this a no-op, so a repeated grant inserts no second row; the
        // check and insert use separate connections, so a pair that a concurrent grant inserted
        // in between is found again when the insert fails.
        if (isTrusted(mountId, trustedUuid)) {
            return;
        }
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(INSERT)) {
            statement.setString(1, mountId.toString());
            statement.setString(2, trustedUuid.toString());
            statement.executeUpdate();
        } catch (SQLException ex) {
            // A failed insert is ignored when the pair is now present; this re-check can itself
            // throw a DataAccessException, which then replaces the insert's error.
            if (isTrusted(mountId, trustedUuid)) {
                return;
            }
            throw new DataAccessException("Failed to add trusted player to mount: " + mountId, ex);
        }
    }

    @Override
    public boolean remove(@NotNull UUID mountId, @NotNull UUID trustedUuid) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(DELETE)) {
            statement.setString(1, mountId.toString());
            statement.setString(2, trustedUuid.toString());
            // True only when at least one row was deleted; a pair stored twice is removed by one
            // call and still reports true.
            return statement.executeUpdate() > 0;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to remove trusted player from mount: " + mountId, ex);
        }
    }

    @Override
    public boolean isTrusted(@NotNull UUID mountId, @NotNull UUID trustedUuid) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_ONE)) {
            statement.setString(1, mountId.toString());
            statement.setString(2, trustedUuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                // Any matching row makes the pair trusted; the selected constant itself is never
                // read.
                return result.next();
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to check trust for mount: " + mountId, ex);
        }
    }

    @Override
    public int clear(@NotNull UUID mountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(DELETE_ALL)) {
            statement.setString(1, mountId.toString());
            // Returns the number of deleted rows, 0 when the mount had no grants.
            return statement.executeUpdate();
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to clear trusted players for mount: " + mountId, ex);
        }
    }

    @Override
    public @NotNull Set<UUID> getTrusted(@NotNull UUID mountId) {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_ALL)) {
            statement.setString(1, mountId.toString());
            try (ResultSet result = statement.executeQuery()) {
                // A mount with no rows gives an empty set rather than null, and repeated rows
                // collapse into one entry.
                Set<UUID> trusted = new HashSet<>();
                while (result.next()) {
                    trusted.add(UUID.fromString(result.getString("trusted_uuid")));
                }
                return trusted;
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load trusted players for mount: " + mountId, ex);
        }
    }

    @Override
    public @NotNull Map<UUID, Set<UUID>> findAll() {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_ALL_ENTRIES);
             ResultSet result = statement.executeQuery()) {
            Map<UUID, Set<UUID>> byMount = new HashMap<>();
            while (result.next()) {
                UUID mountId = UUID.fromString(result.getString("mount_id"));
                UUID trusted = UUID.fromString(result.getString("trusted_uuid"));
                // Example: rows (A, p1), (A, p2), (B, p1) give {A: {p1, p2}, B: {p1}}; mounts
                // without any grant do not appear as keys.
                byMount.computeIfAbsent(mountId, key -> new HashSet<>()).add(trusted);
            }
            return byMount;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load all trusted players", ex);
        }
    }
}
