package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.TrustAction;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies the mount trust sub-menu windows and carries what clicks inside them need: the
 * mount, the page and whether a next page exists, which player occupies each content slot, and
 * which {@link TrustAction} each chrome slot fires. The {@link #origin()} says which screen to
 * return to.
 */
public final class TrustHolder implements InventoryHolder {

    private final Mount mount;
    private final int page;
    private final boolean hasNextPage;
    private final MountOptionsMenu.Origin origin;
    /**
     * Both slot maps are kept by reference, not copied, so entries the builder adds after
     * construction are visible through playerAt and actionAt.
     */
    private final Map<Integer, UUID> slotPlayers;
    private final Map<Integer, TrustAction> actionSlots;
    /**
     * Stays null until setInventory is called; the builder binds it right after creating the
     * inventory.
     */
    private Inventory inventory;

    /**
     * Creates a holder for one rendered trust window. The slot maps are kept by reference, so the
     * builder can keep filling them after construction.
     *
     * @param mount the mount whose trust is set
     * @param page the zero-based page shown
     * @param hasNextPage true when a further page exists
     * @param origin the parent screen to return to
     * @param slotPlayers content slot -> the player occupying it
     * @param actionSlots chrome slot -> the action it fires
     */
    public TrustHolder(
            final @NotNull Mount mount,
            final int page,
            final boolean hasNextPage,
            final MountOptionsMenu.@NotNull Origin origin,
            final @NotNull Map<Integer, UUID> slotPlayers,
            final @NotNull Map<Integer, TrustAction> actionSlots) {
        this.mount = mount;
        this.page = page;
        this.hasNextPage = hasNextPage;
        this.origin = origin;
        this.slotPlayers = slotPlayers;
        this.actionSlots = actionSlots;
    }

    /**
     * @return the mount whose trust is set
     */
    public @NotNull Mount mount() {
        return this.mount;
    }

    /**
     * @return the zero-based page shown
     */
    public int page() {
        return this.page;
    }

    /**
     * @return whether a further page exists
     */
    public boolean hasNextPage() {
        return this.hasNextPage;
    }

    /**
     * @return the parent screen to return to
     */
    public MountOptionsMenu.@NotNull Origin origin() {
        return this.origin;
    }

    /**
     * @return the player rendered at {@code slot}, or {@code null} for a chrome / empty slot
     */
    public @Nullable UUID playerAt(final int slot) {
        // Keys are raw inventory slot indexes; any slot never put into the map gives null.
        return this.slotPlayers.get(slot);
    }

    /**
     * @return the action wired to {@code slot}, or {@code null} for a non-action slot
     */
    public @Nullable TrustAction actionAt(final int slot) {
        // A null here means the slot fires nothing, for example a page button that was not shown.
        return this.actionSlots.get(slot);
    }

    /**
     * Binds the rendered inventory back to this holder.
     *
     * @param inventory the inventory this holder backs
     */
    void setInventory(final @NotNull Inventory inventory) {
        // Package-private, so only code in this package binds the window.
        this.inventory = inventory;
    }

    /**
     * Click handling tells a trust window apart by its holder being a TrustHolder, and reads the
     * mount, page and slot maps from it.
     */
    @Override
    public @NotNull Inventory getInventory() {
        return this.inventory;
    }
}
