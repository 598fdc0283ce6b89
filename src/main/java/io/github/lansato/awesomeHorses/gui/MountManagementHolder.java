package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Inventory holder for the management menu. Every equip slot maps to an
 * {@link ItemRole}, so the layout decides <em>where</em> slots sit while the
 * listener still knows <em>which</em> role a slot represents.
 */
public final class MountManagementHolder implements InventoryHolder {

    private final Mount mount;
    private final Map<Integer, ItemRole> equipSlots;
    private final int optionsSlot;
    private final int statsSlot;
    /**
     * Null until setInventory is called, which happens right after Bukkit.createInventory has
     * received this holder.
     */
    private Inventory inventory;

    public MountManagementHolder(@NotNull Mount mount, @NotNull Map<Integer, ItemRole> equipSlots,
                                 int optionsSlot, int statsSlot) {
        this.mount = mount;
        // Keys are inventory slots and values are roles. The map is kept as given, not copied.
        this.equipSlots = equipSlots;
        this.optionsSlot = optionsSlot;
        this.statsSlot = statsSlot;
    }

    public @NotNull Mount mount() {
        return mount;
    }

    public @NotNull Map<Integer, ItemRole> equipSlots() {
        return equipSlots;
    }

    /** The equipment role a slot belongs to, or {@code null} if it is not an equip slot. */
    public @Nullable ItemRole roleAt(int slot) {
        // Returns null for any slot not in the map, including tray, filler and button slots.
        return equipSlots.get(slot);
    }

    /** The inventory slot holding the item for {@code role}, or {@code null} if none. */
    public @Nullable Integer slotForRole(@NotNull ItemRole role) {
        // This is a linear scan. If a role were mapped to several slots, the first one in the
        // map's iteration order is returned.
        for (Map.Entry<Integer, ItemRole> entry : equipSlots.entrySet()) {
            if (entry.getValue() == role) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Slot of the Options button, or {@code -1} if the layout omitted it. */
    public int optionsSlot() {
        return optionsSlot;
    }

    /** Slot of the statistics item, or {@code -1} if the layout omitted it. */
    public int statsSlot() {
        return statsSlot;
    }

    /**
     * Package-private, so only classes in this package can attach the inventory.
     */
    void setInventory(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
