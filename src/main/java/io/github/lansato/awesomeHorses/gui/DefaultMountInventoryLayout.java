package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.MountInventoryAction;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Built-in layout for the mount storage menu: a gray pane filler template with
 * no fixed filler slots, and a back arrow.
 */
public final class DefaultMountInventoryLayout {

    /**
     * Static-only holder; never instantiated.
     */
    private DefaultMountInventoryLayout() {}

    @NotNull
    public static MenuLayout build(@NotNull MessageService messages, @NotNull String language) {
        // No rows() call and an empty filler slot list; only the filler template itself is
        // supplied. Back sits at slot 0.
        return MenuLayout.builder()
                .filler(new int[] {},
                        ItemTemplate.builder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build())
                .put(MountInventoryAction.BACK, 0,
                        ItemTemplate.builder(Material.ARROW)
                                .name(messages.raw(language, "menu.inventory.back"))
                                .build())
                .build();
    }
}
