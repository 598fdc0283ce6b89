package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.UUID;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a player is added to or removed from a mount's trust list. Not
 * cancellable.
 */
public class MountTrustEvent extends MountEvent {

    /**
     * A separate HandlerList for this event type, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID target;
    private final boolean added;

    /**
     * One event covers one target player. When added is false the player was removed, so listeners
     * must check the flag before treating the event as a grant.
     */
    public MountTrustEvent(@NotNull Mount mount, @NotNull UUID target, boolean added) {
        super(mount);
        this.target = target;
        this.added = added;
    }

    /** @return the UUID of the player whose trust changed */
    public @NotNull UUID getTarget() {
        return target;
    }

    /** @return {@code true} if the player was added to the trust list, {@code false} if removed */
    public boolean isAdded() {
        return added;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
