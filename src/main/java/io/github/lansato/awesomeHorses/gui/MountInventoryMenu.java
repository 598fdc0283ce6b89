/*
 * Opens a storage inventory for a mount, but only when its equipped storage yields at least one
 * row. open decodes the equipment, gets the row count from StorageCapacity (capped at
 * MAX_STORAGE_ROWS) and takes the viewer's layout, or a default built for the viewer's language.
 * It then creates the inventory through a MountInventoryHolder that records how many slots are
 * storage. It copies the mount's serialized contents into those slots. One extra row below is
 * filled with filler and ends in a back button.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuId;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.gui.MountInventoryAction;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.StorageCapacity;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the mount storage inventory, sized from the mount's equipped storage.
 */
public final class MountInventoryMenu {

    /**
     * With five storage rows plus the tray row the inventory reaches 54 slots, the six-row chest
     * maximum.
     */
    public static final int MAX_STORAGE_ROWS = 5;

    private final ConfigService config;
    private final MessageService messages;
    private final ItemCatalog catalog;
    private final MenuLayoutService layoutService;
    private final MenuItemRenderer itemRenderer;

    public MountInventoryMenu(@NotNull ConfigService config, @NotNull MessageService messages,
                              @NotNull ItemCatalog catalog, @NotNull MenuLayoutService layoutService,
                              @NotNull MenuItemRenderer itemRenderer) {
        this.config = config;
        this.messages = messages;
        this.catalog = catalog;
        this.layoutService = layoutService;
        this.itemRenderer = itemRenderer;
    }

    public void open(@NotNull Player viewer, @NotNull Mount mount) {
        MountEquipment equipment = MountEquipment.fromJson(mount.getEquipmentJson());
        int storageRows = StorageCapacity.rows(equipment, catalog, MAX_STORAGE_ROWS);
        // The viewer gets no inventory and no message here.
        if (storageRows == 0) {
            return;               // no storage equipped, nothing to open
        }

        String language = messages.resolveLanguage(viewer);
        MenuLayout layout = layoutService.resolve(MenuId.MOUNT_INVENTORY, viewer)
                .orElseGet(() -> DefaultMountInventoryLayout.build(messages, language));

        // Example: 3 storage rows give storageSize 27 and size 36, so slots 27 to 35 form the tray
        // and the back button lands on slot 35.
        int storageSize = storageRows * 9;
        int size = storageSize + 9;   // one tray row for the back/filler controls

        MountInventoryHolder holder = new MountInventoryHolder(mount, storageSize);
        Inventory inventory = Bukkit.createInventory(holder, size,
                legacy(messages.component(language, "menu.inventory.title", Map.of(),
                        Map.of("name", MountDisplay.name(mount, config)))));
        // The holder is created before the inventory because createInventory takes it as owner, so
        // the link back to the inventory can only be set afterwards.
        holder.setInventory(inventory);

        ItemStack[] contents = InventorySerialization.fromBase64(mount.getInventoryJson());
        // Both bounds matter: if the saved array is longer than the current storage (say 45 items
        // but 2 rows), only slots 0 to 17 are filled; a shorter array leaves the rest empty.
        for (int slot = 0; slot < contents.length && slot < storageSize; slot++) {
            inventory.setItem(slot, contents[slot]);
        }

        ItemStack filler = filler(layout, language);
        for (int slot = storageSize; slot < size; slot++) {
            // Each tray slot gets its own clone instead of sharing one stack instance.
            inventory.setItem(slot, filler.clone());
        }
        // Written after the filler loop so it replaces the filler in the last slot.
        inventory.setItem(size - 1, backButton(layout, language));

        viewer.openInventory(inventory);
    }

    /**
     * Uses the layout's filler template when set, otherwise a gray pane whose display name is a
     * single space so its tooltip title is blank.
     */
    private ItemStack filler(MenuLayout layout, String language) {
        ItemTemplate fillerItem = layout.fillerItem();
        if (fillerItem != null) {
            return itemRenderer.render(fillerItem);
        }
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        meta.setDisplayName(" ");
        pane.setItemMeta(meta);
        return pane;
    }

    /**
     * Uses the layout's BACK icon when set, otherwise an arrow named from the
     * "menu.inventory.back" message.
     */
    private ItemStack backButton(MenuLayout layout, String language) {
        ItemTemplate icon = layout.icon(MountInventoryAction.BACK);
        if (icon != null) {
            return itemRenderer.render(icon);
        }
        ItemStack button = new ItemStack(Material.ARROW);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(legacy(messages.component(language, "menu.inventory.back", Map.of())));
        button.setItemMeta(meta);
        return button;
    }

    /**
     * Bukkit's inventory title and display name take plain strings, so components are turned into
     * section-sign legacy text.
     */
    private String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
