package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a summoned mount gains exp, with the bond-boosted amount. Listeners may change the
 * amount or cancel the gain.
 */
public class MountExpGainEvent extends MountEvent implements Cancellable {

    /**
     * A separate HandlerList for this event type, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private long amount;
    private boolean cancelled;

    public MountExpGainEvent(@NotNull Mount mount, long amount) {
        super(mount);
        this.amount = amount;
    }

    /** @return the exp the mount gains */
    public long getAmount() {
        return amount;
    }

    /** Replaces the exp the mount gains; a negative amount gains nothing. */
    public void setAmount(long amount) {
        this.amount = amount;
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
