/*
 * Builds the fixed three-row Management menu layout, where all 27 slots are listed as blank gray
 * filler and seven actions are assigned slots. The five equipment actions share one light-gray
 * pane template on slots 10 to 14, the statistics head sits at slot 4 and a comparator for options
 * at slot 16. Only the options button gets a translated name, which is looked up in the given
 * language each time build is called.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.ManagementAction;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import java.util.stream.IntStream;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Built-in layout for the per-mount Management menu.
 */
public final class DefaultManagementLayout {
    private static final int ROWS = 3;
    /**
     * 3 * 9 = 27, so IntStream.range(0, SIZE) gives slots 0 to 26 and the filler covers the whole
     * grid, including the slots that also get actions.
     */
    private static final int SIZE = ROWS * 9;

    // Equipment slots run along the middle row.
    private static final int SLOT_STATS = 4;
    private static final int SLOT_OPTIONS = 16;
    private static final int SLOT_SADDLE = 10;
    private static final int SLOT_ARMOR = 11;
    private static final int SLOT_ELYTRA = 12;
    private static final int SLOT_HORSESHOE = 13;
    private static final int SLOT_STORAGE = 14;

    private DefaultManagementLayout() {}

    @NotNull
    public static MenuLayout build(@NotNull MessageService messages, @NotNull String language) {
        // All five equipment actions are given this one template instance.
        ItemTemplate equipPane = ItemTemplate.of(Material.LIGHT_GRAY_STAINED_GLASS_PANE);

        return MenuLayout.builder()
                .rows(ROWS)
                .filler(
                        IntStream.range(0, SIZE).toArray(),
                        ItemTemplate.builder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build())
                .put(ManagementAction.SADDLE, SLOT_SADDLE, equipPane)
                .put(ManagementAction.ARMOR, SLOT_ARMOR, equipPane)
                .put(ManagementAction.ELYTRA, SLOT_ELYTRA, equipPane)
                .put(ManagementAction.HORSESHOE, SLOT_HORSESHOE, equipPane)
                .put(ManagementAction.STORAGE, SLOT_STORAGE, equipPane)
                .put(ManagementAction.STATISTICS, SLOT_STATS, ItemTemplate.of(Material.PLAYER_HEAD))
                .put(ManagementAction.OPTIONS, SLOT_OPTIONS,
                        ItemTemplate.builder(Material.COMPARATOR)
                                .name(messages.raw(language, "menu.management.options-button"))
                                .build())
                .build();
    }
}
