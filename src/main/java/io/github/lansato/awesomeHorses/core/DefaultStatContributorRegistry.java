package io.github.lansato.awesomeHorses.core;

import io.github.lansato.awesomeHorses.api.stat.StatBonus;
import io.github.lansato.awesomeHorses.api.stat.StatContributor;
import io.github.lansato.awesomeHorses.api.stat.StatContributorRegistry;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The built-in {@link StatContributorRegistry}: a contributor list summed in order. Empty by
 * default, so {@link #total} returns {@link StatBonus#ZERO} until a contributor is registered.
 */
public final class DefaultStatContributorRegistry implements StatContributorRegistry {

    /**
     * Copy-on-write lets total iterate safely while contributors register or unregister.
     */
    private final List<StatContributor> contributors = new CopyOnWriteArrayList<>();

    @Override
    public void register(@NotNull StatContributor contributor) {
        // Duplicates are detected by equals, so a contributor registered twice still counts only
        // once.
        if (!contributors.contains(contributor)) contributors.add(contributor);
    }

    @Override
    public void unregister(@NotNull StatContributor contributor) {
        contributors.remove(contributor);
    }

    @Override
    public @NotNull StatBonus total(@NotNull Mount mount) {
        // Starting from ZERO means an empty registry, or one whose contributors all return null or
        // throw, yields ZERO.
        StatBonus sum = StatBonus.ZERO;
        for (StatContributor contributor : contributors) {
            try {
                StatBonus bonus = contributor.contribute(mount);
                // A null bonus adds nothing. Bonuses are summed in registration order.
                if (bonus != null) sum = sum.plus(bonus);
            } catch (RuntimeException ignored) {
                // a failing contributor is skipped so the others still count
            }
        }
        return sum;
    }
}
