package io.github.lansato.awesomeHorses.persistence;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.MountType;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * CRUD for mounts. The caller controls threading.
 */
public interface MountRepository {

    /** Saves the mount. */
    void save(@NotNull Mount mount);

    /**
     * Returns an empty Optional, never null, when no mount has this id.
     */
    @NotNull Optional<Mount> findById(@NotNull UUID id);

    /** Every mount owned by {@code owner}. */
    @NotNull List<Mount> findByOwner(@NotNull UUID owner);

    /** Every mount. */
    @NotNull List<Mount> findAll();

    /** How many mounts this owner has. */
    int countByOwner(@NotNull UUID owner);

    /** How many of this owner's mounts are in a given {@link MountAnchor} state. */
    int countByOwnerAndAnchor(@NotNull UUID owner, @NotNull MountAnchor anchor);

    /** Deletes a mount. @return true if a row was removed */
    boolean delete(@NotNull UUID id);

    /** Total mount count across all owners. */
    int count();

    /** Mount count per {@link MountType}. */
    @NotNull Map<MountType, Integer> countByType();

    /** Number of distinct players who own at least one mount. */
    int distinctOwners();
}
