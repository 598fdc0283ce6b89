/*
 * Stores each player's extra slot count as one row of ah_player_slots, keyed by the player UUID in
 * string form. Every public method borrows its own connection from the DataSource and closes it
 * before returning, while the private helpers run on the connection the caller passes.
 * addExtraSlots first tries an in-place increment, inserts a row only when none matched, and then
 * reads the stored total back on the same connection. Any SQLException surfaces as a
 * DataAccessException naming the player.
 */
package io.github.lansato.awesomeHorses.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/** JDBC-backed {@link PlayerSlotRepository}. */
public final class SqlPlayerSlotRepository implements PlayerSlotRepository {

    private static final String SELECT = "SELECT extra_slots FROM ah_player_slots WHERE player_uuid = ?";
    /**
     * The database computes the sum in one statement, so the increment never writes back a value
     * read earlier in Java.
     */
    private static final String UPDATE = "UPDATE ah_player_slots SET extra_slots = extra_slots + ? WHERE player_uuid = ?";
    private static final String INSERT = "INSERT INTO ah_player_slots (player_uuid, extra_slots) VALUES (?, ?)";
    private static final String SELECT_ALL = "SELECT player_uuid, extra_slots FROM ah_player_slots";

    private final DataSource dataSource;

    public SqlPlayerSlotRepository(@NotNull DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public int getExtraSlots(@NotNull UUID playerUuid) {
        try (Connection connection = dataSource.getConnection()) {
            // A player with no row reads as 0 slots.
            return read(connection, playerUuid);
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load extra slots for: " + playerUuid, ex);
        }
    }

    @Override
    public int addExtraSlots(@NotNull UUID playerUuid, int delta) {
        try (Connection connection = dataSource.getConnection()) {
            // Example: a row holding 2 and delta 3 makes the UPDATE store 5 and return true, so no
            // insert runs and the read below yields 5.
            if (!tryAdd(connection, playerUuid, delta)) {
                try (PreparedStatement insert = connection.prepareStatement(INSERT)) {
                    insert.setString(1, playerUuid.toString());
                    // Only a newly inserted row is clamped: delta -2 with no row stores 0, while
                    // an existing row receives delta unchanged.
                    insert.setInt(2, Math.max(0, delta));
                    insert.executeUpdate();
                } catch (SQLException insertEx) {
                    // Row appeared concurrently (or insert failed for another reason); retry the increment.
                    if (!tryAdd(connection, playerUuid, delta)) {
                        // The insert error is rethrown only when the retried increment still
                        // matched no row, and the outer catch then wraps it.
                        throw insertEx;
                    }
                }
            }
            // Reading on the same connection returns the total after this call's write, which can
            // also include increments others made in between.
            return read(connection, playerUuid);
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to update extra slots for: " + playerUuid, ex);
        }
    }

    @Override
    public @NotNull Map<UUID, Integer> findAll() {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(SELECT_ALL);
             ResultSet result = statement.executeQuery()) {
            Map<UUID, Integer> slots = new HashMap<>();
            while (result.next()) {
                // A malformed UUID string raises IllegalArgumentException from UUID.fromString,
                // which the SQLException catch does not wrap.
                slots.put(UUID.fromString(result.getString("player_uuid")), result.getInt("extra_slots"));
            }
            return slots;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load all extra slots", ex);
        }
    }

    /** Increments the row if it exists, returning whether a row was updated. */
    private boolean tryAdd(Connection connection, UUID playerUuid, int delta) throws SQLException {
        try (PreparedStatement update = connection.prepareStatement(UPDATE)) {
            update.setInt(1, delta);
            update.setString(2, playerUuid.toString());
            return update.executeUpdate() > 0;
        }
    }

    private int read(Connection connection, UUID playerUuid) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(SELECT)) {
            statement.setString(1, playerUuid.toString());
            try (ResultSet result = statement.executeQuery()) {
                // Only the first row's value is read, and no row yields 0.
                return result.next() ? result.getInt(1) : 0;
            }
        }
    }
}
