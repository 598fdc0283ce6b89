package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Base class for AwesomeHorses events about a {@link Mount}.
 */
public abstract class MountEvent extends Event {

    /**
     * Declares no HandlerList, so listeners subscribe to the concrete subclasses, which each
     * declare their own.
     */
    private final Mount mount;

    protected MountEvent(@NotNull Mount mount) {
        this.mount = mount;
    }

    /** @return the mount this event concerns */
    public @NotNull Mount getMount() {
        return mount;
    }
}
