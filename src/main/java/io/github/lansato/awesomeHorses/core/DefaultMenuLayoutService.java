package io.github.lansato.awesomeHorses.core;

import io.github.lansato.awesomeHorses.api.gui.MenuId;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutProvider;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * The built-in {@link MenuLayoutService}: a providers list checked in registration order,
 * returning the first non-null layout for a menu. Empty by default, so {@link #resolve} returns
 * {@link Optional#empty()} until a provider is registered.
 */
public final class DefaultMenuLayoutService implements MenuLayoutService {

    /**
     * Copy-on-write lets resolve iterate while providers register or unregister. A running loop
     * sees the list as it was when iteration began.
     */
    private final CopyOnWriteArrayList<MenuLayoutProvider> providers = new CopyOnWriteArrayList<>();

    @Override
    public void register(@NotNull MenuLayoutProvider provider) {
        // Duplicates are detected by equals. Re-registering a provider keeps its first position
        // and does not move it later.
        if (!providers.contains(provider)) providers.add(provider);
    }

    @Override
    public void unregister(@NotNull MenuLayoutProvider provider) {
        providers.remove(provider);
    }

    @Override
    public @NotNull Optional<MenuLayout> resolve(@NotNull MenuId menu, @NotNull Player viewer) {
        for (MenuLayoutProvider provider : providers) {
            try {
                MenuLayout layout = provider.layoutFor(menu, viewer);
                // Null means this provider has no layout, so the next one is asked. The first
                // non-null result ends the search.
                if (layout != null) return Optional.of(layout);
            } catch (RuntimeException ignored) {
                // a failing provider is skipped so the remaining providers are still asked
            }
        }
        return Optional.empty();
    }
}
