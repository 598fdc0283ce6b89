package io.github.lansato.awesomeHorses.core;

import io.github.lansato.awesomeHorses.api.AwesomeHorsesAPI;
import io.github.lansato.awesomeHorses.api.MountApi;
import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.model.ModelService;
import io.github.lansato.awesomeHorses.api.stat.StatContributorRegistry;

import org.jetbrains.annotations.NotNull;

/**
 * The concrete {@link AwesomeHorsesAPI}. Mount data is reached through {@link #mounts()}, which is
 * bound late (see {@link #bindMounts(MountApi)}); the other registries and the
 * {@link MenuLayoutService} are plain fields set at construction so other services can register
 * into them and read from them immediately.
 */
public final class CoreApi implements AwesomeHorsesAPI {

    private final ModelService modelService;
    private final ItemResolverRegistry itemResolvers;
    private final StatContributorRegistry statContributors;
    private final MenuLayoutService menuLayouts;
    private final MountAccessService mountAccess;
    /**
     * Not final because it is bound after construction. It stays null until bindMounts runs, and
     * mounts() checks for that.
     */
    private MountApi mountApi;

    public CoreApi(
            @NotNull ModelService modelService,
            @NotNull ItemResolverRegistry itemResolvers,
            @NotNull StatContributorRegistry statContributors,
            @NotNull MenuLayoutService menuLayouts,
            @NotNull MountAccessService mountAccess
    ) {
        // The @NotNull annotations are not checked at runtime; each argument is stored exactly as
        // given.
        this.modelService = modelService;
        this.itemResolvers = itemResolvers;
        this.statContributors = statContributors;
        this.menuLayouts = menuLayouts;
        this.mountAccess = mountAccess;
    }

    /** Wire in the {@link MountApi} once it has been built. */
    public void bindMounts(@NotNull MountApi mountApi) {
        // Not guarded, so a second call replaces the earlier MountApi.
        this.mountApi = mountApi;
    }

    @Override
    public @NotNull MountApi mounts() {
        // Fails loudly instead of returning null, so code running during startup must wait for
        // binding or handle the IllegalStateException.
        if (mountApi == null) {
            throw new IllegalStateException("Mount API not available yet (core still enabling).");
        }
        return mountApi;
    }

    @Override
    public @NotNull ModelService modelService() {
        // Every accessor returns the same instance on each call, so registrations made through one
        // caller are visible to all others.
        return modelService;
    }

    @Override
    public @NotNull ItemResolverRegistry itemResolvers() {
        return itemResolvers;
    }

    @Override
    public @NotNull StatContributorRegistry statContributors() {
        return statContributors;
    }

    @Override
    public @NotNull MenuLayoutService menuLayouts() {
        return menuLayouts;
    }

    @Override
    public @NotNull MountAccessService mountAccess() {
        return mountAccess;
    }
}
