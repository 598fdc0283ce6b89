package io.github.lansato.awesomeHorses.api.stat;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.jetbrains.annotations.NotNull;

/**
 * Registry of {@link StatContributor}s whose bonuses are summed for a mount.
 */
public interface StatContributorRegistry {

    /** Adds {@code contributor}. */
    void register(@NotNull StatContributor contributor);

    /** Removes {@code contributor}. */
    void unregister(@NotNull StatContributor contributor);

    /** Sums the registered contributors' bonuses for {@code mount}. */
    @NotNull StatBonus total(@NotNull Mount mount);
}
