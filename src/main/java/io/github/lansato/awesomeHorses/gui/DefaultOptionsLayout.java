/*
 * Builds the one-row Options menu layout: all nine slots are listed as gray filler, and eight
 * actions get slots 0 to 5, 7 and 8. Each action icon is named from a translation key in the
 * requested language. Slot 6 has no action, so only the filler is assigned there. The favorite
 * entry uses the favorite-add key, and since the layout takes no mount it cannot pick another
 * label.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.OptionsAction;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/**
 * Built-in layout for the per-mount Options menu (a single 9-slot row).
 */
public final class DefaultOptionsLayout {
    private static final int ROWS = 1;
    /**
     * This lists every slot of the single row, 0 to 8, so the filler spans the slots that also
     * carry actions.
     */
    private static final int[] FILLER_SLOTS = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    private static final int SLOT_SUMMON = 0;
    private static final int SLOT_RENAME = 1;
    private static final int SLOT_TRUST = 2;
    private static final int SLOT_STORE = 3;
    private static final int SLOT_FAVORITE = 4;
    private static final int SLOT_HEAL = 5;
    private static final int SLOT_RELEASE = 7;
    private static final int SLOT_BACK = 8;

    private DefaultOptionsLayout() {}

    @NotNull
    public static MenuLayout build(@NotNull MessageService messages, @NotNull String language) {
        return MenuLayout.builder()
                .rows(ROWS)
                .filler(FILLER_SLOTS, ItemTemplate.builder(Material.GRAY_STAINED_GLASS_PANE).name(" ").build())
                .put(OptionsAction.SUMMON, SLOT_SUMMON, icon(messages, language, Material.HORSE_SPAWN_EGG, "options.summon"))
                .put(OptionsAction.RENAME, SLOT_RENAME, icon(messages, language, Material.NAME_TAG, "options.rename"))
                .put(OptionsAction.TRUST, SLOT_TRUST, icon(messages, language, Material.PLAYER_HEAD, "options.trust"))
                .put(OptionsAction.STORE, SLOT_STORE, icon(messages, language, Material.ENDER_CHEST, "options.store"))
                .put(OptionsAction.FAVORITE, SLOT_FAVORITE, icon(messages, language, Material.NETHER_STAR, "options.favorite-add"))
                .put(OptionsAction.HEAL, SLOT_HEAL, icon(messages, language, Material.GLOW_BERRIES, "options.heal"))
                .put(OptionsAction.RELEASE, SLOT_RELEASE, icon(messages, language, Material.BARRIER, "options.release"))
                .put(OptionsAction.BACK, SLOT_BACK, icon(messages, language, Material.ARROW, "options.back"))
                .build();
    }

    /**
     * Shared by all eight entries, this resolves the raw translation for key in language and sets
     * it as the item name, with no lore.
     */
    private static ItemTemplate icon(MessageService messages, String language, Material material, String key) {
        return ItemTemplate.builder(material).name(messages.raw(language, key)).build();
    }
}
