// Stand-in for the Bukkit API (org.bukkit.entity.Horse), written from this project's callers.
package org.bukkit.entity;

import org.bukkit.inventory.HorseInventory;

public interface Horse extends AbstractHorse {
    @Override
    HorseInventory getInventory();

    Color getColor();

    void setColor(Color color);

    Style getStyle();

    void setStyle(Style style);

    enum Color {
        WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN
    }

    enum Style {
        NONE, WHITE, WHITEFIELD, WHITE_DOTS, BLACK_DOTS
    }
}
