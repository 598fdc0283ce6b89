/*
 * Passes player quit, entity dismount and chunk load events straight to MountService, which does
 * all the handling. The listener keeps no state of its own beyond that service reference.
 */
package io.github.lansato.awesomeHorses.mount.listener;

import io.github.lansato.awesomeHorses.mount.MountService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Forwards the quit, dismount and chunk load events that drive the mount lifecycle to the
 * {@link MountService}.
 */
public final class MountLifecycleListener implements Listener {

    private final MountService service;

    public MountLifecycleListener(@NotNull MountService service) {
        this.service = service;
    }

    @EventHandler
    public void onPlayerQuit(@NotNull PlayerQuitEvent event) {
        service.handleQuit(event.getPlayer());
    }

    @EventHandler
    public void onDismount(@NotNull EntityDismountEvent event) {
        // getDismounted is the entity that was being ridden, not the rider who left it.
        service.handleDismount(event.getDismounted());
    }

    @EventHandler
    public void onChunkLoad(@NotNull ChunkLoadEvent event) {
        service.handleChunkLoad(event.getChunk());
    }
}
