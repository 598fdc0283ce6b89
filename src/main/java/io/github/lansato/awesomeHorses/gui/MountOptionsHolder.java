package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.OptionsAction;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Inventory holder for the options menu; remembers which slots map to which action. */
public final class MountOptionsHolder implements InventoryHolder {

    private final Mount mount;
    /** True while the player's release confirmation is armed. */
    private final boolean releaseArmed;
    /** Which menu this options menu was opened from. */
    private final MountOptionsMenu.Origin origin;
    /**
     * Stored as passed, without a copy.
     */
    private final Map<Integer, OptionsAction> actionSlots;
    private Inventory inventory;

    public MountOptionsHolder(@NotNull Mount mount, boolean releaseArmed,
                              @NotNull MountOptionsMenu.Origin origin,
                              @NotNull Map<Integer, OptionsAction> actionSlots) {
        this.mount = mount;
        this.releaseArmed = releaseArmed;
        this.origin = origin;
        this.actionSlots = actionSlots;
    }

    public @NotNull Mount mount() {
        return mount;
    }

    public boolean isReleaseArmed() {
        return releaseArmed;
    }

    public @NotNull MountOptionsMenu.Origin origin() {
        return origin;
    }

    /**
     * Null for slots that carry no action button.
     */
    public @Nullable OptionsAction actionAt(int slot) {
        return actionSlots.get(slot);
    }

    /** The slot an action's button occupies, or -1 when that action has no button in this menu. */
    public int slotOf(@NotNull OptionsAction action) {
        // If an action occupies several slots, the map's iteration order decides which one is
        // returned.
        for (Map.Entry<Integer, OptionsAction> entry : actionSlots.entrySet()) {
            if (entry.getValue() == action) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * The inventory is attached after the holder exists. Until then, getInventory has nothing to
     * return.
     */
    void setInventory(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
