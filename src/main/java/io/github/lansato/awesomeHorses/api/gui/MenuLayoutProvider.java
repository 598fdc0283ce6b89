package io.github.lansato.awesomeHorses.api.gui;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies layout overrides per menu and viewer.
 */
@FunctionalInterface
public interface MenuLayoutProvider {

    /**
     * @param menu the menu being opened
     * @param viewer the player opening it
     * @return a layout override, or null for none
     */
    @Nullable
    MenuLayout layoutFor(@NotNull MenuId menu, @NotNull Player viewer);
}
