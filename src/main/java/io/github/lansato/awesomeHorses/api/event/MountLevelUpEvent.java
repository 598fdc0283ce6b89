package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a mount levels up. Carries the level before and after. Not
 * cancellable.
 */
public class MountLevelUpEvent extends MountEvent {

    /**
     * A separate HandlerList for this event type, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final int previousLevel;
    private final int newLevel;

    /**
     * Nothing checks that newLevel exceeds previousLevel. A multi-level jump such as 3 to 5 can be
     * carried in one event.
     */
    public MountLevelUpEvent(@NotNull Mount mount, int previousLevel, int newLevel) {
        super(mount);
        this.previousLevel = previousLevel;
        this.newLevel = newLevel;
    }

    /** @return the mount's level before the level-up */
    public int getPreviousLevel() {
        return previousLevel;
    }

    /** @return the mount's level after the level-up */
    public int getNewLevel() {
        return newLevel;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
