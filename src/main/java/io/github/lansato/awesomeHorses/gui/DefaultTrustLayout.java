/*
 * Builds the six-row Trust menu layout, with a content area over slots 0 to 44 and a control row
 * at slots 45 to 53. The content area gets no empty or locked templates: both are passed as null.
 * All nine control-row slots are listed as filler, and BACK, PREVIOUS, ADD and NEXT get slots 45,
 * 46, 49 and 52, each named from a menu.trust key in the requested language.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ContentArea;
import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.TrustAction;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import java.util.stream.IntStream;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Built-in layout for the Trust menu: a paged head grid over rows 0..4 and a
 * glass-pane filler strip on row 5 carrying BACK / PREVIOUS / ADD / NEXT.
 */
public final class DefaultTrustLayout {
    public static final int CONTENT_SLOTS = 45;
    private static final int ROWS = 6;

    private static final int SLOT_BACK = 45;
    private static final int SLOT_PREV = 46;
    private static final int SLOT_ADD = 49;
    private static final int SLOT_NEXT = 52;

    /**
     * Unlike the Stall layout, this list includes the action slots 45, 46, 49 and 52 as well as
     * the gaps 47, 48, 50, 51 and 53.
     */
    private static final int[] FILLER_SLOTS = {45, 46, 47, 48, 49, 50, 51, 52, 53};

    private DefaultTrustLayout() {}

    @NotNull
    public static MenuLayout build(@NotNull MessageService messages, @NotNull String language) {
        ContentArea content = new ContentArea(IntStream.range(0, CONTENT_SLOTS).toArray(), null, null);

        return MenuLayout.builder()
                .rows(ROWS)
                .content(content)
                .filler(FILLER_SLOTS, ItemTemplate.builder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build())
                .put(TrustAction.BACK, SLOT_BACK, icon(messages, language, Material.ARROW, "menu.trust.back"))
                .put(TrustAction.PREVIOUS_PAGE, SLOT_PREV, icon(messages, language, Material.ARROW, "menu.trust.prev"))
                .put(TrustAction.ADD, SLOT_ADD, icon(messages, language, Material.LIME_DYE, "menu.trust.add"))
                .put(TrustAction.NEXT_PAGE, SLOT_NEXT, icon(messages, language, Material.ARROW, "menu.trust.next"))
                .build();
    }

    /**
     * Same helper as in the Options layout: it sets a translated name and no lore.
     */
    private static ItemTemplate icon(MessageService messages, String language, Material material, String key) {
        return ItemTemplate.builder(material).name(messages.raw(language, key)).build();
    }
}
