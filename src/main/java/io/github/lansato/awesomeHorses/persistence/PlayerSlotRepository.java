package io.github.lansato.awesomeHorses.persistence;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Per-player extra stall slots.
 */
public interface PlayerSlotRepository {

    /** Extra slots this player has. */
    int getExtraSlots(@NotNull UUID playerId);

    /** Adds {@code delta} extra slots and returns the new total. */
    int addExtraSlots(@NotNull UUID playerId, int delta);

    /** Every player's extra slots, keyed by player UUID. */
    @NotNull Map<UUID, Integer> findAll();
}
