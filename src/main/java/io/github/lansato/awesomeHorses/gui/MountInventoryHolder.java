package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Identifies mount storage menus. Carries the mount being managed plus the
 * number of top slots ({@code 0..storageSize-1}) that hold its storage; the
 * remaining top slots are action items.
 */
public final class MountInventoryHolder implements InventoryHolder {
    private final Mount mount;
    private final int storageSize;
    /**
     * Assigned after construction, because the inventory is created with this holder as its owner.
     * It must be set before getInventory is used.
     */
    private Inventory inventory;

    public MountInventoryHolder(@NotNull Mount mount, int storageSize) {
        this.mount = mount;
        this.storageSize = storageSize;
    }

    @NotNull
    public Mount mount() {
        return mount;
    }

    /** Top-inventory slots that are the mount's storage, everything else is an action item. */
    public int storageSize() {
        return storageSize;
    }

    void setInventory(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }

    @NotNull
    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
