package io.github.lansato.awesomeHorses.api.stat;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.jetbrains.annotations.NotNull;

/**
 * A source of {@link StatBonus} contributions to a {@link Mount}.
 */
@FunctionalInterface
public interface StatContributor {

    /** Returns this source's bonus for {@code mount}. */
    @NotNull StatBonus contribute(@NotNull Mount mount);
}
