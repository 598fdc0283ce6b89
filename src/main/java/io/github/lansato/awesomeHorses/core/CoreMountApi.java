/*
 * Answers mount lookups by combining the live registry of summoned mounts with the stored
 * repository, and passes saves, deletes and stat refreshes to those same collaborators. Lookups by
 * id go to the registry first, and lookups by entity read the id tag through the keys and then
 * reuse the id lookup. It keeps no state beyond the four objects given to its constructor.
 */
package io.github.lansato.awesomeHorses.core;

import io.github.lansato.awesomeHorses.api.MountApi;
import io.github.lansato.awesomeHorses.api.MountPersistentData;
import io.github.lansato.awesomeHorses.mount.DefaultMountPersistentData;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountRegistry;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.persistence.MountRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

/**
 * The concrete {@link MountApi} backed by the core mount services. {@link #activeMount} is read
 * live from {@link MountService} rather than owned here.
 */
public final class CoreMountApi implements MountApi {

    private final MountService mountService;
    private final MountRepository repository;
    private final MountRegistry registry;
    private final MountKeys keys;

    public CoreMountApi(
            @NotNull MountService mountService,
            @NotNull MountRepository repository,
            @NotNull MountRegistry registry,
            @NotNull MountKeys keys
    ) {
        this.mountService = mountService;
        this.repository = repository;
        this.registry = registry;
        this.keys = keys;
    }

    @Override
    public @NotNull Optional<Mount> byId(@NotNull UUID mountId) {
        SummonedMount summoned = registry.get(mountId);
        // A summoned mount's live object is returned in place of the stored copy; the repository
        // is asked only when the registry returns null.
        return summoned != null ? Optional.of(summoned.getMount()) : repository.findById(mountId);
    }

    @Override
    public @NotNull List<Mount> byOwner(@NotNull UUID ownerUuid) {
        // Unlike byId, this reads only the repository and does not consult the summoned registry.
        return repository.findByOwner(ownerUuid);
    }

    @Override
    public @NotNull Optional<Mount> byEntity(@NotNull Entity entity) {
        // An entity with no stored mount id gives empty, and so does an id that neither the
        // registry nor the repository knows.
        return keys.readMountId(entity).flatMap(this::byId);
    }

    @Override
    public @NotNull Collection<Mount> summoned() {
        // Filled from a snapshot into a new list, so callers can change the result without
        // touching the registry.
        List<Mount> out = new ArrayList<>();
        for (SummonedMount summoned : registry.snapshot()) {
            out.add(summoned.getMount());
        }
        return out;
    }

    @Override
    public @NotNull Optional<Mount> activeMount(@NotNull UUID ownerUuid) {
        SummonedMount summoned = mountService.activeMount(ownerUuid);
        // A null from the mount service means no active mount and becomes an empty Optional.
        return summoned != null ? Optional.of(summoned.getMount()) : Optional.empty();
    }

    @Override
    public void save(@NotNull Mount mount) {
        repository.save(mount);
    }

    @Override
    public boolean delete(@NotNull UUID mountId) {
        return repository.delete(mountId);
    }

    @Override
    public void refreshStats(@NotNull UUID mountId) {
        mountService.refreshStats(mountId);
    }

    @Override
    public @NotNull MountPersistentData persistentData(@NotNull Mount mount) {
        // Builds a new wrapper around the given mount on each call.
        return new DefaultMountPersistentData(mount);
    }
}
