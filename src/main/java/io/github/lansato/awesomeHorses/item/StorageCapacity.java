package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves how many storage rows the equipped storage item provides for a mount.
 */
public final class StorageCapacity {

    private StorageCapacity() {
    }

    /**
     * Storage rows (0 = no storage). Derived from the equipped storage item's {@code slots}, in rows of 9, clamped to
     * {@code [1, maxRows]}; a storage id absent from the catalog or with non-positive slots gives 0.
     */
    public static int rows(@NotNull MountEquipment equipment, @NotNull ItemCatalog catalog, int maxRows) {
        String storageId = equipment.get(ItemRole.STORAGE).orElse(null);
        if (storageId == null) {
            return 0;
        }
        ItemDefinition def = catalog.get(storageId);
        if (def == null || def.storageSlots() <= 0) {
            return 0;
        }
        // Example: 10 slots gives ceil(1.11) = 2 rows, which is 18 usable slots; 27 slots gives
        // exactly 3 rows.
        int needed = (int) Math.ceil(def.storageSlots() / 9.0);
        // The lower bound is applied last, so a maxRows of 0 or less still yields 1 row for a
        // valid storage item.
        return Math.max(1, Math.min(maxRows, needed));
    }

    /**
     * Usable storage slots: rows * 9.
     */
    public static int slots(@NotNull MountEquipment equipment, @NotNull ItemCatalog catalog, int maxRows) {
        return rows(equipment, catalog, maxRows) * 9;
    }
}
