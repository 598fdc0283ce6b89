package io.github.lansato.awesomeHorses.gui;

import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/** Identifies the Admin Mount Recovery menu and carries the target player + the mount at each slot. */
public final class RecoveryHolder implements InventoryHolder {

    private final UUID targetOwner;
    private final String targetName;
    /**
     * Zero-based, and already clamped to an existing page when the menu was built.
     */
    private final int page;
    private final boolean hasNext;
    /**
     * Stored as given, not copied, so entries the caller adds after construction are visible. Only
     * content cells 0–44 ever have entries.
     */
    private final Map<Integer, UUID> slotMounts;

    private Inventory inventory;

    public RecoveryHolder(@NotNull UUID targetOwner, @NotNull String targetName, int page, boolean hasNext,
                          @NotNull Map<Integer, UUID> slotMounts) {
        this.targetOwner = targetOwner;
        this.targetName = targetName;
        this.page = page;
        this.hasNext = hasNext;
        this.slotMounts = slotMounts;
    }

    public @NotNull UUID targetOwner() {
        return targetOwner;
    }

    public @NotNull String targetName() {
        return targetName;
    }

    public int page() {
        return page;
    }

    public boolean hasNextPage() {
        return hasNext;
    }

    /** The mount shown at the slot, or {@code null} for an empty or navigation slot. */
    public UUID mountAt(int slot) {
        return slotMounts.get(slot);
    }

    void setInventory(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
