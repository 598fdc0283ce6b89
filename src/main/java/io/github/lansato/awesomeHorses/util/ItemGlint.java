package io.github.lansato.awesomeHorses.util;

import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/** Makes an item shine without giving it an enchantment. */
public final class ItemGlint {

    private ItemGlint() {
    }

    /** Turns the glint on; the caller writes the meta back to its item. */
    public static void apply(@NotNull ItemMeta meta) {
        meta.setEnchantmentGlintOverride(true);
    }
}
