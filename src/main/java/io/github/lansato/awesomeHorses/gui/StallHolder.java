package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.StallAction;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Map;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link InventoryHolder} for the Stall screen. It carries the current page, sort order and the
 * behaviour of every relevant slot, so the listener can act without re-querying presented data. Slots absent
 * from the maps are pure decoration (filler/gutter) and are ignored on click.
 */
public final class StallHolder implements InventoryHolder {

    private final int page;
    private final boolean hasNextPage;
    private final StallSort sort;
    private int unlockedSlots;
    private final Map<Integer, Mount> slotMounts;
    private final Map<Integer, StallAction> actionSlots;
    private final Map<Integer, Integer> contentGlobalIndex;
    private Inventory inventory;

    /**
     * The three maps are stored as passed, not copied, and are keyed by raw slot of the top
     * inventory. A slot may sit in contentGlobalIndex without being in slotMounts, as an empty or
     * locked cell does.
     */
    public StallHolder(int page, boolean hasNextPage, @NotNull StallSort sort, int unlockedSlots,
            @NotNull Map<Integer, Mount> slotMounts,
            @NotNull Map<Integer, StallAction> actionSlots,
            @NotNull Map<Integer, Integer> contentGlobalIndex) {
        this.page = page;
        this.hasNextPage = hasNextPage;
        this.sort = sort;
        this.unlockedSlots = unlockedSlots;
        this.slotMounts = slotMounts;
        this.actionSlots = actionSlots;
        this.contentGlobalIndex = contentGlobalIndex;
    }

    public int page() {
        return page;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public @NotNull StallSort sort() {
        return sort;
    }

    public int unlockedSlots() {
        return unlockedSlots;
    }

    /** Counts a slot redeemed in this view, so further clicks see it before the menu reopens. */
    void addUnlockedSlot() {
        unlockedSlots++;
    }

    public @Nullable Mount mountAt(int slot) {
        return slotMounts.get(slot);
    }

    public @Nullable StallAction actionAt(int slot) {
        return actionSlots.get(slot);
    }

    /** The global (whole-stall) ordinal of the mount or locked cell at {@code slot}, or {@code null} for decoration. */
    public @Nullable Integer contentGlobalIndex(int slot) {
        return contentGlobalIndex.get(slot);
    }

    /**
     * Package-private and not final, so the inventory can be attached after the holder is built.
     * getInventory returns whatever was last set here, so this must run before the view is shown.
     */
    void setInventory(@NotNull Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
