package io.github.lansato.awesomeHorses.api;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

/**
 * Query and persistence API for {@link Mount Mounts}. Obtain an instance via
 * {@link io.github.lansato.awesomeHorses.api.AwesomeHorsesAPI#mounts()}.
 */
public interface MountApi {

    /**
     * Looks up a mount by its UUID.
     *
     * @param id the mount's UUID
     * @return the matching mount, or empty if none exists
     */
    @NotNull Optional<Mount> byId(@NotNull UUID id);

    /**
     * @param owner the owner's UUID
     * @return a list of all mounts owned by the given player
     */
    @NotNull List<Mount> byOwner(@NotNull UUID owner);

    /**
     * Resolves a Bukkit entity to its mount.
     *
     * @param entity the Bukkit entity
     * @return the corresponding mount, or empty
     */
    @NotNull Optional<Mount> byEntity(@NotNull Entity entity);

    /**
     * @return the collection of currently summoned mounts
     */
    @NotNull Collection<Mount> summoned();

    /**
     * @param owner the owner's UUID
     * @return the active mount for the given player, or empty if they have none active
     */
    @NotNull Optional<Mount> activeMount(@NotNull UUID owner);

    /**
     * Persists a mount.
     *
     * @param mount the mount to save
     */
    void save(@NotNull Mount mount);

    /**
     * Deletes a mount.
     *
     * @param id the UUID of the mount to delete
     * @return whether a mount was deleted
     */
    boolean delete(@NotNull UUID id);

    /**
     * Recomputes the mount's stats.
     *
     * @param id the UUID of the mount to refresh
     */
    void refreshStats(@NotNull UUID id);

    /**
     * @return the mount's persistent key/value data store
     */
    @NotNull MountPersistentData persistentData(@NotNull Mount mount);
}
