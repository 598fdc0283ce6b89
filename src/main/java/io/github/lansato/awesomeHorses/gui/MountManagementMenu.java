/*
 * Builds the mount management inventory from a layout: the viewer's layout, or a default for the
 * viewer's language. open first works out where each equip role, the options button and the
 * statistics item sit, and drops any slot outside the inventory. It records these positions in a
 * MountManagementHolder and creates the titled inventory. It then draws the filler first, then the
 * equip slots, the statistics item and the options button, so each later write replaces filler. An
 * equip slot shows the stored serialized stack for its role, else a fresh item from the catalog
 * definition, else an empty-slot marker. refreshStats redraws only the statistics item through the
 * holder.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.ManagementAction;
import io.github.lansato.awesomeHorses.api.gui.MenuId;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.item.MountIcon;
import io.github.lansato.awesomeHorses.item.MountLore;
import io.github.lansato.awesomeHorses.item.NativeItemFactory;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds and populates the mount management GUI, driven by a {@link MenuLayout}.
 *
 * <p>The <em>structure</em> (where slots sit, what the buttons look like) comes from
 * the layout; this class fills in the <em>dynamic</em> content — the equipment
 * slot contents, the statistics item, and the mount's name.
 */
public final class MountManagementMenu {

    /** Management actions that represent an equip slot, mapped to their item role. */
    private static final Map<ManagementAction, ItemRole> EQUIP_ROLES = new LinkedHashMap<>();

    static {
        // Insertion order fixes the order in which equip slots are resolved and drawn. If two
        // actions share a slot, the later one wins, both in the holder's map and in the inventory:
        // if SADDLE and ARMOR were both at 10, slot 10 would be ARMOR.
        EQUIP_ROLES.put(ManagementAction.SADDLE, ItemRole.SADDLE);
        EQUIP_ROLES.put(ManagementAction.ARMOR, ItemRole.ARMOR);
        EQUIP_ROLES.put(ManagementAction.ELYTRA, ItemRole.ELYTRA);
        EQUIP_ROLES.put(ManagementAction.HORSESHOE, ItemRole.HORSESHOE);
        EQUIP_ROLES.put(ManagementAction.STORAGE, ItemRole.STORAGE);
    }

    private final ConfigService config;
    private final MessageService messages;
    private final ItemCatalog catalog;
    private final NativeItemFactory itemFactory;
    private final MountLore mountLore;
    private final MenuLayoutService layoutService;
    private final MenuItemRenderer itemRenderer;

    public MountManagementMenu(@NotNull ConfigService config, @NotNull MessageService messages,
                               @NotNull ItemCatalog catalog, @NotNull NativeItemFactory itemFactory,
                               @NotNull MountLore mountLore, @NotNull MenuLayoutService layoutService,
                               @NotNull MenuItemRenderer itemRenderer) {
        this.config = config;
        this.messages = messages;
        this.catalog = catalog;
        this.itemFactory = itemFactory;
        this.mountLore = mountLore;
        this.layoutService = layoutService;
        this.itemRenderer = itemRenderer;
    }

    public void open(@NotNull Player viewer, @NotNull Mount mount) {
        // Renders the equipment as saved in the mount's JSON.
        open(viewer, mount, MountEquipment.fromJson(mount.getEquipmentJson()));
    }

    /**
     * @param equipment the equipment to render, which may differ from the mount's saved equipment
     */
    public void open(@NotNull Player viewer, @NotNull Mount mount, @NotNull MountEquipment equipment) {
        String language = messages.resolveLanguage(viewer);
        MenuLayout layout = layoutService.resolve(MenuId.MANAGEMENT, viewer)
                .orElseGet(() -> DefaultManagementLayout.build(messages, language));

        // A layout with zero or negative rows still gives one row of 9; 3 rows give 27 slots.
        int size = Math.max(9, layout.rows() * 9);

        // Resolve which slot each equip role and button lands on, keeping only slots
        // that actually fit in the inventory.
        Map<Integer, ItemRole> equipSlots = new LinkedHashMap<>();
        for (Map.Entry<ManagementAction, ItemRole> entry : EQUIP_ROLES.entrySet()) {
            Integer slot = layout.slot(entry.getKey());
            if (slot != null && inRange(slot, size)) {
                equipSlots.put(slot, entry.getValue());
            }
        }
        Integer optionsSlotObj = layout.slot(ManagementAction.OPTIONS);
        // -1 marks a missing or out-of-range button, e.g. slot 30 in a 27-slot menu, which is the
        // convention the holder documents.
        int optionsSlot = optionsSlotObj != null && inRange(optionsSlotObj, size) ? optionsSlotObj : -1;
        Integer statsSlotObj = layout.slot(ManagementAction.STATISTICS);
        int statsSlot = statsSlotObj != null && inRange(statsSlotObj, size) ? statsSlotObj : -1;

        MountManagementHolder holder = new MountManagementHolder(mount, equipSlots, optionsSlot, statsSlot);
        Inventory inventory = Bukkit.createInventory(holder, size,
                legacy(messages.component(language, "menu.management.title", Map.of(),
                        Map.of("name", MountDisplay.name(mount, config)))));
        holder.setInventory(inventory);

        // Filler goes first so the equip, statistics and options items written afterwards
        // overwrite it where slots coincide.
        renderFiller(inventory, layout, size);

        // Decoded once and shared by every role below.
        ItemStack[] storedItems = storedEquipment(mount);
        for (Map.Entry<ManagementAction, ItemRole> entry : EQUIP_ROLES.entrySet()) {
            Integer slot = layout.slot(entry.getKey());
            // Same check as when building equipSlots, so items only go into slots the holder knows
            // as equip slots.
            if (slot == null || !inRange(slot, size)) {
                continue;
            }
            // Only the icon's material is used, so an empty slot resembles the configured icon;
            // without an icon it falls back to a light gray pane.
            Material paneMaterial = layout.icon(entry.getKey()) != null
                    ? layout.icon(entry.getKey()).material()
                    : Material.LIGHT_GRAY_STAINED_GLASS_PANE;
            inventory.setItem(slot, equippedItem(equipment, storedItems, entry.getValue(), paneMaterial, language));
        }
        // A negative value means the layout omitted the item or put it out of range.
        if (statsSlot >= 0) {
            inventory.setItem(statsSlot, statsItem(mount, language));
        }
        // The button is drawn only when both slot and icon exist; the holder still records the
        // slot when no icon is drawn.
        if (optionsSlot >= 0 && layout.icon(ManagementAction.OPTIONS) != null) {
            inventory.setItem(optionsSlot, itemRenderer.render(layout.icon(ManagementAction.OPTIONS)));
        }

        viewer.openInventory(inventory);
    }

    /**
     * Re-renders the statistics item in place without rebuilding the whole menu.
     * No-op if the layout omitted the statistics item.
     */
    public void refreshStats(@NotNull MountManagementHolder holder, @NotNull String language) {
        int slot = holder.statsSlot();
        // The holder's inventory stays null until setInventory runs, hence the check.
        if (slot >= 0 && holder.getInventory() != null) {
            holder.getInventory().setItem(slot, statsItem(holder.mount(), language));
        }
    }

    private void renderFiller(Inventory inventory, MenuLayout layout, int size) {
        ItemTemplate fillerItem = layout.fillerItem();
        if (fillerItem == null) {
            return;
        }
        ItemStack filler = itemRenderer.render(fillerItem);
        // Filler slots outside the inventory are skipped, e.g. slot 30 in a 27-slot menu.
        for (int slot : layout.fillerSlots()) {
            if (inRange(slot, size)) {
                inventory.setItem(slot, filler.clone());
            }
        }
    }

    /**
     * Valid slots run from 0 to size - 1.
     */
    private boolean inRange(int slot, int size) {
        return slot >= 0 && slot < size;
    }

    /** The equipment item for {@code role}, or an empty-slot marker if nothing is equipped. */
    private ItemStack equippedItem(MountEquipment equipment, ItemStack[] storedItems, ItemRole role,
                                   Material paneMaterial, String language) {
        // Prefer the stored stack, which keeps its enchantments and durability.
        int index = role.ordinal();
        // Stored stacks are indexed by the role's ordinal, so the serialized array must follow
        // ItemRole declaration order; a shorter or empty array falls through to the definition.
        if (index < storedItems.length) {
            ItemStack stored = storedItems[index];
            // Null or air entries count as nothing stored.
            if (stored != null && !stored.getType().isAir()) {
                return stored.clone();
            }
        }
        // Fall back to a freshly rendered definition item.
        String definitionId = equipment.get(role).orElse(null);
        // No definition id, or an id the catalog does not know, ends at the marker.
        if (definitionId != null) {
            ItemDefinition definition = catalog.get(definitionId);
            if (definition != null) {
                return itemFactory.create(definition, language);
            }
        }
        return emptySlotMarker(paneMaterial, role, language);
    }

    private ItemStack[] storedEquipment(Mount mount) {
        try {
            // Any runtime failure while decoding yields an empty array, so every slot falls back
            // to definitions or markers and the menu still opens.
            return InventorySerialization.fromBase64(mount.getEquipmentItemsData());
        } catch (RuntimeException ex) {
            return new ItemStack[0];
        }
    }

    private ItemStack emptySlotMarker(Material paneMaterial, ItemRole role, String language) {
        ItemStack marker = new ItemStack(paneMaterial);
        ItemMeta meta = marker.getItemMeta();
        // The role's enum name, e.g. "STORAGE", fills the role placeholder of the empty-slot
        // message.
        meta.setDisplayName(legacy(messages.component(language, "menu.management.empty-slot",
                Map.of("role", role.name()))));
        marker.setItemMeta(meta);
        return marker;
    }

    private ItemStack statsItem(Mount mount, String language) {
        // Starts from the mount's base icon, then replaces its title with the mount name and its
        // lore with the mount lore, one legacy string per component line.
        ItemStack item = MountIcon.base(mount);
        ItemMeta meta = item.getItemMeta();
        // The mount's name as the item title.
        meta.setDisplayName(legacy(MountDisplay.name(mount, config)));
        List<String> lore = new ArrayList<>();
        for (Component line : mountLore.build(mount, language)) {
            lore.add(legacy(line));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Same conversion as in the storage menu: Bukkit titles and item names take section-sign
     * legacy strings.
     */
    private String legacy(@Nullable Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
