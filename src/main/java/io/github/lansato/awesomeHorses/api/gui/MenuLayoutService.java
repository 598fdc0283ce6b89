package io.github.lansato.awesomeHorses.api.gui;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Menu layout customization: register providers and resolve the effective
 * layout for a menu and viewer.
 */
public interface MenuLayoutService {

    /**
     * A provider may return null for a given menu and viewer, which counts as supplying nothing.
     */
    void register(@NotNull MenuLayoutProvider provider);

    /**
     * Pass the same provider object that was registered, because lambdas do not compare equal by
     * their content.
     */
    void unregister(@NotNull MenuLayoutProvider provider);

    /**
     * Resolves the effective layout for a menu and viewer from the registered
     * providers.
     *
     * @return the resolved layout, or empty when no provider supplies one
     */
    @NotNull
    Optional<MenuLayout> resolve(@NotNull MenuId menu, @NotNull Player viewer);
}
