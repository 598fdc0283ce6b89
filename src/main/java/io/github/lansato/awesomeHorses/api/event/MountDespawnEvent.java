/*
 * Bukkit event that carries the mount and its despawning LivingEntity. getHandlers and
 * getHandlerList return the same static HandlerList, as Bukkit's event system expects of each
 * event class.
 */
package io.github.lansato.awesomeHorses.api.event;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Fired when a mount entity despawns. Carries the entity. Not cancellable.
 */
public class MountDespawnEvent extends MountEvent {

    /**
     * Shared by every instance of this class, so listeners registered through getHandlerList
     * receive each fired despawn event.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final LivingEntity entity;

    public MountDespawnEvent(@NotNull Mount mount, @NotNull LivingEntity entity) {
        super(mount);
        this.entity = entity;
    }

    /** @return the despawning mount entity */
    public @NotNull LivingEntity getEntity() {
        return entity;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static @NotNull HandlerList getHandlerList() {
        return HANDLERS;
    }
}
