package io.github.lansato.awesomeHorses.persistence;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/** Persists the players trusted on each mount. */
public interface TrustRepository {

    /** Grants {@code trustedUuid} access to the mount. No-op if already trusted. */
    void add(@NotNull UUID mountId, @NotNull UUID trustedUuid);

    /** Revokes access. Returns false if the player was not trusted. */
    boolean remove(@NotNull UUID mountId, @NotNull UUID trustedUuid);

    /**
     * True when an entry exists for this mount and player.
     */
    boolean isTrusted(@NotNull UUID mountId, @NotNull UUID trustedUuid);

    /** Players trusted on this mount. */
    @NotNull Set<UUID> getTrusted(@NotNull UUID mountId);

    /** Every mount's trusted players, keyed by mount id. */
    @NotNull Map<UUID, Set<UUID>> findAll();

    /** Revokes all trust for the mount. Returns the number of entries removed. */
    int clear(@NotNull UUID mountId);
}
