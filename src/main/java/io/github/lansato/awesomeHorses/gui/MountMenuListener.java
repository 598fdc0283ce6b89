package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.api.event.MountEquipEvent;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.api.item.ResolvedItem;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.HorseItemFactory;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.persistence.MountRepository;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Routes clicks on the management GUI by their slot and the slot's {@link ItemRole}. An item may only
 * sit in the slot matching its role; wrong-role placements are rejected with a message. Equipment
 * placed here is persisted to the mount by {@link #onClose(InventoryCloseEvent)}.
 */
public final class MountMenuListener implements Listener {

    private final JavaPlugin plugin;
    private final ItemResolverRegistry resolvers;
    private final ItemCatalog catalog;
    private final MountRepository mounts;
    private final MountService mountService;
    private final MessageService messages;
    private final MountInventoryMenu inventoryMenu;
    private final MountOptionsMenu optionsMenu;
    private final MountManagementMenu managementMenu;
    private final HorseItemFactory itemFactory;
    private final MountAccessService mountAccess;

    public MountMenuListener(@NotNull JavaPlugin plugin, @NotNull ItemResolverRegistry resolvers,
                             @NotNull ItemCatalog catalog, @NotNull MountRepository mounts,
                             @NotNull MountService mountService, @NotNull MessageService messages,
                             @NotNull MountInventoryMenu inventoryMenu,
                             @NotNull MountOptionsMenu optionsMenu,
                             @NotNull MountManagementMenu managementMenu,
                             @NotNull HorseItemFactory itemFactory,
                             @NotNull MountAccessService mountAccess) {
        this.plugin = plugin;
        this.resolvers = resolvers;
        this.catalog = catalog;
        this.mounts = mounts;
        this.mountService = mountService;
        this.messages = messages;
        this.inventoryMenu = inventoryMenu;
        this.optionsMenu = optionsMenu;
        this.managementMenu = managementMenu;
        this.itemFactory = itemFactory;
        this.mountAccess = mountAccess;
    }

    /**
     * Clicks anywhere in a window whose top inventory belongs to a MountManagementHolder land
     * here, including clicks in the player's own inventory below it.
     */
    @EventHandler
    public void onClick(@NotNull InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof MountManagementHolder holder)) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Raw slots below topSize are in the menu; higher raw slots are in the player's inventory,
        // and negative ones fall outside the window.
        int raw = event.getRawSlot();
        int topSize = event.getView().getTopInventory().getSize();

        // Shift-clicks in the player's own inventory are cancelled and routed to an equipment slot;
        // normal clicks there are left alone.
        if (raw < 0 || raw >= topSize) {
            if (event.isShiftClick()) {
                event.setCancelled(true);
                // The click stays cancelled even when access is denied, so the item never moves on
                // its own.
                if (allows(player, holder.mount(), MountAction.EQUIPMENT)) {
                    handleShiftEquip(event, holder, player);
                    refreshStatsIcon(event, holder, player);
                }
            }
            return;
        }

        // Cancel every click on a top slot, including empty ones; the slot contents are managed here.
        event.setCancelled(true);

        // A null role means the slot holds no equipment, such as a filler or a button.
        ItemRole slotRole = holder.roleAt(raw);
        if (slotRole == null) {
            if (raw == holder.optionsSlot()) {
                // Opening another inventory is deferred to the next tick rather than done inside
                // the click handler.
                plugin.getServer().getScheduler().runTask(plugin,
                        () -> optionsMenu.open(player, holder.mount(), MountOptionsMenu.Origin.MANAGEMENT));
            }
            return;
        }

        // Opening storage only needs storage access, so it is checked before the equipment gate below.
        if (slotRole == ItemRole.STORAGE && isStorageOpenClick(event, raw)) {
            if (allows(player, holder.mount(), MountAction.STORAGE)) {
                openStorage(event, holder, player);
            }
            return;
        }

        if (!allows(player, holder.mount(), MountAction.EQUIPMENT)) {
            return;
        }
        handleSlotClick(event, holder, player, raw, slotRole);
        refreshStatsIcon(event, holder, player);
    }

    /** A non-shift click with an empty cursor on a filled STORAGE slot opens the storage menu. */
    private boolean isStorageOpenClick(InventoryClickEvent event, int storageSlot) {
        return !event.isShiftClick()
                && isEmpty(event.getCursor())
                && resolve(event.getView().getTopInventory().getItem(storageSlot)).isPresent();
    }

    private void openStorage(InventoryClickEvent event, MountManagementHolder holder, Player player) {
        // Sync the mount with the live GUI equipment before switching menus.
        holder.mount().setEquipmentJson(currentEquipment(event.getView().getTopInventory(), holder).toJson());
        plugin.getServer().getScheduler().runTask(plugin, () -> inventoryMenu.open(player, holder.mount()));
    }

    /**
     * Syncs the mount's equipment with the GUI and refreshes the stats icon.
     */
    private void refreshStatsIcon(InventoryClickEvent event, MountManagementHolder holder, Player player) {
        Inventory top = event.getView().getTopInventory();
        // Runs after every handled click so the stats shown match what is in the slots, even
        // before the menu closes.
        holder.mount().setEquipmentJson(currentEquipment(top, holder).toJson());
        managementMenu.refreshStats(holder, messages.resolveLanguage(player));
    }

    /** Scans the top inventory for valid equipment items in their role-bound slots. */
    private MountEquipment currentEquipment(Inventory top, MountManagementHolder holder) {
        MountEquipment equipment = MountEquipment.empty();
        // Slots holding unrecognized items are skipped, so they never reach the equipment.
        for (Map.Entry<Integer, ItemRole> slot : holder.equipSlots().entrySet()) {
            resolve(top.getItem(slot.getKey())).ifPresent(resolved ->
                    equipment.set(slot.getValue(), resolved.getDefinitionId()));
        }
        return equipment;
    }

    /** Per-role serialized item snapshots, or null when nothing is equipped. */
    private String currentEquipmentItemsData(Inventory top, MountManagementHolder holder) {
        // Indexed by role ordinal, so roles without a filled slot stay null. With five roles and
        // two equipped, three entries are null.
        ItemStack[] items = new ItemStack[ItemRole.values().length];
        boolean any = false;
        for (Map.Entry<Integer, ItemRole> slot : holder.equipSlots().entrySet()) {
            ItemStack item = top.getItem(slot.getKey());
            if (resolve(item).isPresent()) {
                // The clone keeps the snapshot independent of later changes to the live slot item.
                items[slot.getValue().ordinal()] = item.clone();
                any = true;
            }
        }
        return any ? InventorySerialization.toBase64(items) : null;
    }

    private void handleSlotClick(InventoryClickEvent event, MountManagementHolder holder,
                                 Player player, int slot, ItemRole role) {
        Inventory top = event.getView().getTopInventory();
        ItemStack cursor = event.getCursor();
        ItemStack slotItem = top.getItem(slot);

        boolean cursorEmpty = isEmpty(cursor);
        boolean slotEquipped = resolve(slotItem).isPresent();

        // An empty cursor on an empty slot, or on a slot without a recognized item, falls through
        // every branch and does nothing.
        if (cursorEmpty && slotEquipped) {
            // Pick up the equipped item onto the cursor.
            if (blocksStorageRemoval(role, holder.mount(), player)) {
                return;
            }
            // The clone is taken before the slot is cleared.
            event.setCursor(slotItem.clone());
            top.setItem(slot, null);
            return;
        }

        if (!cursorEmpty && !slotEquipped) {
            // Place a fresh item.
            if (validate(cursor, role, holder.mount(), player)) {
                // Only one item goes into the slot. A cursor of 3 leaves 1 in the slot and 2 on
                // the cursor.
                top.setItem(slot, single(cursor));
                shrinkCursor(event, cursor);
            }
            return;
        }

        if (!cursorEmpty) {
            // Slot already equipped: swap only with a single item on the cursor.
            if (cursor.getAmount() != 1) {
                messages.send(player, "menu.management.one-at-a-time");
                return;
            }
            // A swap also takes the storage item out, so it is blocked under the same rule as a
            // pickup.
            if (blocksStorageRemoval(role, holder.mount(), player)) {
                return;
            }
            if (validate(cursor, role, holder.mount(), player)) {
                event.setCursor(slotItem.clone());
                top.setItem(slot, single(cursor));
            }
        }
    }

    /**
     * Refuses to take the storage item out while the mount's storage still holds items.
     */
    private boolean blocksStorageRemoval(ItemRole role, Mount mount, Player player) {
        // Any non-blank inventory JSON counts as contents; only null or blank counts as empty.
        if (role != ItemRole.STORAGE || !hasStorageContents(mount)) {
            return false;
        }
        messages.send(player, "menu.management.storage-not-empty");
        return true;
    }

    private boolean hasStorageContents(Mount mount) {
        String json = mount.getInventoryJson();
        return json != null && !json.isBlank();
    }

    /** Routes a shift-clicked player-inventory item to the matching free slot, honoring requirements. */
    private void handleShiftEquip(InventoryClickEvent event, MountManagementHolder holder, Player player) {
        // This is the stack in the player's inventory that was shift-clicked.
        ItemStack clicked = event.getCurrentItem();
        Optional<ResolvedItem> resolved = resolve(clicked);
        if (resolved.isEmpty()) {
            return;                          // not a recognized horse item — leave it where it is
        }
        // Null when this menu has no slot for the item's role.
        Integer slot = holder.slotForRole(resolved.get().getRole());
        if (slot == null) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        if (resolve(top.getItem(slot)).isPresent()) {
            return;                          // that role's slot is already filled
        }
        if (!meetsRequirements(resolved.get().getDefinitionId(), holder.mount(), player)) {
            return;
        }
        if (!equipAllowed(player, holder.mount(), clicked)) {
            return;
        }
        // One item moves into the slot, and the rest of the stack stays in the player's inventory.
        top.setItem(slot, single(clicked));
        shrinkStack(event, clicked);
    }

    @EventHandler
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof MountManagementHolder)) {
            return;
        }
        // Block any drag that touches a top-slot; allow strictly-player-inventory drags.
        int topSize = event.getView().getTopInventory().getSize();
        for (int rawSlot : event.getRawSlots()) {
            // A drag covering even one menu slot is cancelled as a whole, including its
            // player-inventory slots.
            if (rawSlot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /**
     * Checks the player's access for the action and tells them when it is denied.
     */
    private boolean allows(Player player, Mount mount, MountAction action) {
        if (mountAccess.allows(player.getUniqueId(), mount, action)) {
            return true;
        }
        // Every denial gets this message, whatever the action was.
        messages.send(player, "mount.not-owner");
        return false;
    }

    @EventHandler
    public void onClose(@NotNull InventoryCloseEvent event) {
        if (!(event.getInventory().getHolder() instanceof MountManagementHolder holder)) {
            return;
        }
        // Re-check equipment access on close. If access was lost while the menu was open,
        // discard the changes instead of persisting and applying them.
        if (event.getPlayer() instanceof Player viewer
                && !mountAccess.allows(viewer.getUniqueId(), holder.mount(), MountAction.EQUIPMENT)) {
            return;
        }
        MountEquipment equipment = currentEquipment(event.getInventory(), holder);
        Mount mount = holder.mount();
        mount.setEquipmentJson(equipment.toJson());
        // Null here, when nothing is equipped, clears any earlier item snapshot.
        mount.setEquipmentItemsData(currentEquipmentItemsData(event.getInventory(), holder));
        mount.setUpdatedAt(System.currentTimeMillis());
        // Save a snapshot off the main thread; apply the equipment synchronously.
        Mount snapshot = mount.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> mounts.save(snapshot));
        // This does not wait for the save, so the equipment applies even if the write later fails.
        mountService.applyEquipment(mount.getId(), equipment);

        // Keep the player's mount item in sync.
        if (event.getPlayer() instanceof Player player) {
            itemFactory.refreshInInventory(player, mount, messages.resolveLanguage(player));
        }
    }

    /**
     * The checks run in order: role, then level and template requirements, then the cancellable
     * event. Each earlier check sends its own message, while an event cancellation sends none.
     */
    private boolean validate(ItemStack item, ItemRole role, Mount mount, Player player) {
        Optional<ResolvedItem> resolved = resolve(item);
        if (resolved.isEmpty() || resolved.get().getRole() != role) {
            messages.send(player, "menu.management.wrong-item");
            return false;
        }
        if (!meetsRequirements(resolved.get().getDefinitionId(), mount, player)) {
            return false;
        }
        return equipAllowed(player, mount, item);
    }

    private boolean equipAllowed(Player player, Mount mount, ItemStack item) {
        // Listeners always see a single item, whatever the stack size is.
        MountEquipEvent event = new MountEquipEvent(mount, player, single(item));
        Bukkit.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    private boolean meetsRequirements(String definitionId, Mount mount, Player player) {
        ItemDefinition definition = catalog.get(definitionId);
        if (definition == null) {
            return true;                     // an unknown definition has no requirements
        }
        if (!definition.isUsableAtLevel(mount.getLevel())) {
            messages.send(player, "menu.management.level-too-low",
                    Map.of("level", Integer.toString(definition.minLevel())));
            return false;
        }
        if (!definition.isUsableByTemplate(mount.getTemplateId())) {
            messages.send(player, "menu.management.wrong-mount");
            return false;
        }
        return true;
    }

    private Optional<ResolvedItem> resolve(@Nullable ItemStack item) {
        // Null or air returns early, so resolvers never receive an empty stack.
        return isEmpty(item) ? Optional.empty() : resolvers.resolve(item);
    }

    private boolean isEmpty(@Nullable ItemStack item) {
        return item == null || item.getType().isAir();
    }

    private ItemStack single(ItemStack item) {
        ItemStack copy = item.clone();
        copy.setAmount(1);
        return copy;
    }

    /**
     * This replaces the cursor with a reduced clone rather than changing the stack passed in.
     */
    private void shrinkCursor(InventoryClickEvent event, ItemStack cursor) {
        int amount = cursor.getAmount();
        if (amount <= 1) {
            event.setCursor(null);
        } else {
            ItemStack reduced = cursor.clone();
            reduced.setAmount(amount - 1);
            event.setCursor(reduced);
        }
    }

    /**
     * Unlike shrinkCursor, a stack above 1 is reduced in place on the clicked stack.
     */
    private void shrinkStack(InventoryClickEvent event, ItemStack stack) {
        int amount = stack.getAmount();
        if (amount <= 1) {
            event.setCurrentItem(null);
        } else {
            stack.setAmount(amount - 1);
        }
    }
}
