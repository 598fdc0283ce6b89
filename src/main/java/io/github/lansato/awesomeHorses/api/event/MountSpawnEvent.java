package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a mount entity spawns. Carries the spawned entity. Not cancellable.
 */
public class MountSpawnEvent extends MountEvent {

    /**
     * A separate HandlerList for this event type, as Bukkit requires.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final LivingEntity entity;

    public MountSpawnEvent(@NotNull Mount mount, @NotNull LivingEntity entity) {
        super(mount);
        this.entity = entity;
    }

    /** @return the spawned mount entity */
    public @NotNull LivingEntity getEntity() {
        return entity;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks up this static method by reflection when registering listeners, so its name and
     * signature must stay as they are.
     */
    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
