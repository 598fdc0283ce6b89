/*
 * Keeps one stall sort key per player in ah_player_settings, keyed by the player UUID stored as
 * text, and borrows a fresh connection from the DataSource for each call. setStallSort writes with
 * tryUpdate, falls back to INSERT when no row matched, and retries the UPDATE once if that insert
 * fails. getStallSort and findAll read values back, and both treat a NULL stall_sort as no
 * setting. SQLExceptions are wrapped in DataAccessException.
 */
package io.github.lansato.awesomeHorses.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/**
 * JDBC {@link PlayerSettingsRepository} using a plain UPDATE-then-INSERT upsert,
 * like {@link SqlMountRepository}.
 */
public final class SqlPlayerSettingsRepository implements PlayerSettingsRepository {

    private static final String SELECT_SORT =
            "SELECT stall_sort FROM ah_player_settings WHERE player_uuid = ?";
    private static final String UPDATE_SORT =
            "UPDATE ah_player_settings SET stall_sort = ? WHERE player_uuid = ?";
    private static final String INSERT_SORT =
            "INSERT INTO ah_player_settings (player_uuid, stall_sort) VALUES (?, ?)";
    private static final String SELECT_ALL =
            "SELECT player_uuid, stall_sort FROM ah_player_settings";

    /**
     * No connection is kept between calls; each method opens one and closes it before returning.
     */
    private final DataSource dataSource;

    public SqlPlayerSettingsRepository(@NotNull DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public @NotNull Optional<String> getStallSort(@NotNull UUID playerUuid) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(SELECT_SORT)) {
            ps.setString(1, playerUuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String value = rs.getString(1);
                    // A row whose stall_sort is NULL gives an empty Optional, the same result as a
                    // player with no row.
                    return Optional.ofNullable(value);
                }
                return Optional.empty();
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load stall sort for: " + playerUuid, ex);
        }
    }

    @Override
    public void setStallSort(@NotNull UUID playerUuid, @NotNull String sortKey) {
        try (Connection con = dataSource.getConnection()) {
            // Update-then-insert, raced safe the same way SqlMountRepository#save is:
            // two concurrent first writes both miss the UPDATE; the loser's INSERT
            // fails, and falling back to the UPDATE (now hitting the winner's row)
            // beats surfacing a spurious failure.
            if (tryUpdate(con, playerUuid, sortKey)) {
                return;
            }
            // Reached only when the UPDATE matched no row, meaning this player has no settings row
            // yet.
            try (PreparedStatement ps = con.prepareStatement(INSERT_SORT)) {
                ps.setString(1, playerUuid.toString());
                ps.setString(2, sortKey);
                ps.executeUpdate();
            } catch (SQLException insertEx) {
                if (!tryUpdate(con, playerUuid, sortKey)) {
                    // If the retry still matches nothing, the insert failed for some other reason,
                    // so its exception is rethrown and wrapped below.
                    throw insertEx;
                }
            }
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to store stall sort for: " + playerUuid, ex);
        }
    }

    @Override
    public @NotNull Map<UUID, String> findAll() {
        try (Connection con = dataSource.getConnection();
             PreparedStatement ps = con.prepareStatement(SELECT_ALL);
             ResultSet rs = ps.executeQuery()) {
            // A HashMap gives no ordering over players.
            Map<UUID, String> settings = new HashMap<>();
            while (rs.next()) {
                String sort = rs.getString("stall_sort");
                // Skipping NULL sorts means no value in the map is ever null, and those players
                // are simply absent from it.
                if (sort != null) {
                    settings.put(UUID.fromString(rs.getString("player_uuid")), sort);
                }
            }
            return settings;
        } catch (SQLException ex) {
            throw new DataAccessException("Failed to load all player settings", ex);
        }
    }

    /** Runs the UPDATE half of the upsert; returns whether a row was affected. */
    private boolean tryUpdate(Connection con, UUID playerUuid, String sortKey) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(UPDATE_SORT)) {
            ps.setString(1, sortKey);
            ps.setString(2, playerUuid.toString());
            // False means no row exists for this player, which sends setStallSort down the INSERT
            // path.
            return ps.executeUpdate() > 0;
        }
    }
}
