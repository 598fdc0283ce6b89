package io.github.lansato.awesomeHorses.persistence;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Per-player preferences that are not part of any single mount — currently the stall sort mode.
 */
public interface PlayerSettingsRepository {

    /** The player's saved stall sort mode name, if any. */
    @NotNull Optional<String> getStallSort(@NotNull UUID playerId);

    /** Saves the player's stall sort mode name. */
    void setStallSort(@NotNull UUID playerId, @NotNull String stallSort);

    /** Every player's saved stall sort mode name, keyed by player. */
    @NotNull Map<UUID, String> findAll();
}
