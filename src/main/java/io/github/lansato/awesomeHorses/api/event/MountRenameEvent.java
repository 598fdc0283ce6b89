package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a mount's name changes. Carries the previous and new names; either
 * may be {@code null} (no name). Not cancellable.
 */
public class MountRenameEvent extends MountEvent {

    /**
     * A separate HandlerList for this event type, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String oldName;
    private final String newName;

    /**
     * Either side may be null. For example, null to "Bo" is a first naming and "Bo" to null clears
     * the name. Nothing checks that the two names differ.
     */
    public MountRenameEvent(@NotNull Mount mount, @Nullable String oldName, @Nullable String newName) {
        super(mount);
        this.oldName = oldName;
        this.newName = newName;
    }

    /** @return the previous name, or {@code null} if the mount had none */
    public @Nullable String getOldName() {
        return oldName;
    }

    /** @return the new name, or {@code null} if the mount has none */
    public @Nullable String getNewName() {
        return newName;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
