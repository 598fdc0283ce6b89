package io.github.lansato.awesomeHorses.core;

import io.github.lansato.awesomeHorses.api.AwesomeHorsesAPI;
import io.github.lansato.awesomeHorses.api.AwesomeHorsesProvider;
import io.github.lansato.awesomeHorses.api.MountApi;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.model.ModelService;
import io.github.lansato.awesomeHorses.item.DefaultItemResolverRegistry;
import io.github.lansato.awesomeHorses.model.DefaultModelService;
import io.github.lansato.awesomeHorses.model.VanillaModelAdapter;

import org.jetbrains.annotations.NotNull;

/**
 * Owns the single {@link CoreApi} instance, creates the core {@link ModelService},
 * {@link ItemResolverRegistry}, stat contributor registry, menu layout service and mount access
 * service it exposes, and publishes/withdraws it on the {@link AwesomeHorsesProvider} when the
 * service is enabled/disabled.
 */
public final class ApiService implements Service {

    private final CoreApi api;

    public ApiService() {
        ModelService modelService = new DefaultModelService(new VanillaModelAdapter());
        ItemResolverRegistry itemResolvers = new DefaultItemResolverRegistry();
        MenuLayoutService menuLayouts = new DefaultMenuLayoutService();
        // Built once, so every enable() publishes this same CoreApi. Anything registered into its
        // registries survives a disable()/enable() cycle.
        this.api = new CoreApi(modelService, itemResolvers, new DefaultStatContributorRegistry(), menuLayouts, new DefaultMountAccessService());
    }

    /** Hand the api the fully-built {@link MountApi}. */
    public void bindMounts(@NotNull MountApi mountApi) {
        // Until this runs, api().mounts() throws IllegalStateException. The other accessors work
        // from construction on.
        api.bindMounts(mountApi);
    }

    @Override
    public void enable() {
        AwesomeHorsesProvider.register(api);
    }

    @Override
    public void disable() {
        // Withdraws the api from AwesomeHorsesProvider only. The CoreApi and its registries stay
        // as they are for a later enable().
        AwesomeHorsesProvider.unregister();
    }

    /** The API surface itself, for any other core service that wants to consume it internally. */
    public @NotNull AwesomeHorsesAPI api() {
        return api;
    }
}
