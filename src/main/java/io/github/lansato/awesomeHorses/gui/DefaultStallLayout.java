/*
 * Builds the six-row Stall menu layout, which splits into a content area and a control row. The
 * content area masks slots 0 to 44 and carries a light-gray pane template and a red one, named
 * from the stall.empty-slot and stall.locked-slot keys; whatever fills the area decides when each
 * is used. Row 5 alternates: filler panes go on slots 45, 47, 49, 51 and 53, and the four actions
 * on 46, 48, 50 and 52, so no slot gets both a filler and an action.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ContentArea;
import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.StallAction;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import java.util.stream.IntStream;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Built-in layout for the Stall menu.
 * <p>
 * Rows 0..4 (slots 0..44) form the paged mount grid; row 5 houses a glass-pane
 * filler strip with PREVIOUS, STATISTICS, SORT, and NEXT action items.
 */
public final class DefaultStallLayout {
    /**
     * This is public; 45 is five rows of nine, slots 0 to 44, the grid the mask below covers.
     */
    public static final int CONTENT_SLOTS = 45;
    private static final int ROWS = 6;

    private static final int SLOT_PREV = 46;
    private static final int SLOT_STATS = 48;
    private static final int SLOT_SORT = 50;
    private static final int SLOT_NEXT = 52;

    /**
     * These are exactly the row-5 slots left after the four action slots, so each of slots 45 to
     * 53 gets either a filler or an action.
     */
    private static final int[] FILLER_SLOTS = {45, 47, 49, 51, 53};

    private DefaultStallLayout() {}

    @NotNull
    public static MenuLayout build(@NotNull MessageService messages, @NotNull String language) {
        // Mask entries are raw slot indices in order, 0 through 44.
        int[] mask = IntStream.range(0, CONTENT_SLOTS).toArray();

        ContentArea content = new ContentArea(mask,
                ItemTemplate.builder(Material.LIGHT_GRAY_STAINED_GLASS_PANE)
                        .name(messages.raw(language, "stall.empty-slot"))
                        .build(),
                ItemTemplate.builder(Material.RED_STAINED_GLASS_PANE)
                        .name(messages.raw(language, "stall.locked-slot"))
                        .build());

        return MenuLayout.builder()
                .rows(ROWS)
                .put(StallAction.PREVIOUS_PAGE, SLOT_PREV,
                        ItemTemplate.builder(Material.ARROW)
                                .name(messages.raw(language, "stall.nav.prev"))
                                .build())
                .put(StallAction.NEXT_PAGE, SLOT_NEXT,
                        ItemTemplate.builder(Material.ARROW)
                                .name(messages.raw(language, "stall.nav.next"))
                                .build())
                .put(StallAction.SORT_CYCLE, SLOT_SORT,
                        ItemTemplate.builder(Material.HOPPER)
                                .name(messages.raw(language, "stall.nav.sort.name"))
                                .build())
                .put(StallAction.STATISTICS, SLOT_STATS,
                        ItemTemplate.builder(Material.KNOWLEDGE_BOOK)
                                .name(messages.raw(language, "stall.stats.title"))
                                .build())
                .content(content)
                .filler(FILLER_SLOTS, ItemTemplate.builder(Material.GRAY_STAINED_GLASS_PANE)
                        .name(" ")
                        .build())
                .build();
    }
}
