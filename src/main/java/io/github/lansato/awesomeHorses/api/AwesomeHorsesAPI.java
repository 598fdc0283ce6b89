package io.github.lansato.awesomeHorses.api;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.model.ModelService;
import io.github.lansato.awesomeHorses.api.stat.StatContributorRegistry;

import org.jetbrains.annotations.NotNull;

/**
 * The public API of AwesomeHorses, obtained via {@link AwesomeHorsesProvider#get()}.
 *
 * <p>The entry point is the {@link #mounts()} API for querying and persisting
 * mounts, plus the integration registries/services:
 * <ul>
 *   <li>{@link #modelService()} &mdash; mount models.</li>
 *   <li>{@link #itemResolvers()} &mdash; custom item resolvers.</li>
 *   <li>{@link #statContributors()} &mdash; mount stat contributors.</li>
 *   <li>{@link #menuLayouts()} &mdash; menu layout overrides.</li>
 *   <li>{@link #mountAccess()} &mdash; mount access policies.</li>
 * </ul>
 *
 * @see AwesomeHorsesProvider
 */
public interface AwesomeHorsesAPI {

    /** The API contract revision this interface describes. */
    int API_VERSION = 1;

    /**
     * The revision of the API contract this implementation provides.
     */
    default int apiVersion() {
        // API_VERSION is a compile-time constant, so callers get their own copy inlined, while
        // this method runs in the loaded implementation. Comparing the two tells a caller whether
        // it was built against the same contract revision as the running plugin. Implementations
        // that do not override this report the constant of the interface they were compiled with.
        return API_VERSION;
    }

    /**
     * @return the accessor for querying mounts
     */
    @NotNull MountApi mounts();

    /**
     * @return the service for mount models
     */
    @NotNull ModelService modelService();

    /**
     * @return the registry of custom item resolvers
     */
    @NotNull ItemResolverRegistry itemResolvers();

    /**
     * @return the registry of mount stat contributors
     */
    @NotNull StatContributorRegistry statContributors();

    /**
     * @return the service for registering and resolving
     *     {@link io.github.lansato.awesomeHorses.api.gui.MenuLayout} overrides
     */
    @NotNull MenuLayoutService menuLayouts();

    /**
     * @return the service that registers the
     *     {@link io.github.lansato.awesomeHorses.api.access.MountAccessPolicy}
     *     and evaluates {@link io.github.lansato.awesomeHorses.api.access.MountAction}s
     */
    @NotNull MountAccessService mountAccess();
}
