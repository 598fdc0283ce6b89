package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before an item goes into an equipment slot of a mount's management menu, after the role
 * and requirement checks. Cancelling it leaves the item where it was.
 */
public class MountEquipEvent extends MountEvent implements Cancellable {

    /**
     * A separate HandlerList for this event type, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final ItemStack item;
    private boolean cancelled;

    public MountEquipEvent(@NotNull Mount mount, @NotNull Player player, @NotNull ItemStack item) {
        super(mount);
        this.player = player;
        this.item = item;
    }

    /** @return the player who equips the item */
    public @NotNull Player getPlayer() {
        return player;
    }

    /** @return a single copy of the item being equipped */
    public @NotNull ItemStack getItem() {
        return item;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
