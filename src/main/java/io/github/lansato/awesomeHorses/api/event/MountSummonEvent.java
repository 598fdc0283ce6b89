package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired before a player's mount is summoned into the world. Cancelling it keeps the mount where
 * it is. Not fired for recalls or claims.
 */
public class MountSummonEvent extends MountEvent implements Cancellable {

    /**
     * A separate HandlerList for this event type, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private boolean cancelled;

    public MountSummonEvent(@NotNull Mount mount, @NotNull Player player) {
        super(mount);
        this.player = player;
    }

    /** @return the player who summons the mount */
    public @NotNull Player getPlayer() {
        return player;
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
