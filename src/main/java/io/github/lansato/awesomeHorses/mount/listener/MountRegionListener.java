package io.github.lansato.awesomeHorses.mount.listener;

import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.region.EntryAction;
import io.github.lansato.awesomeHorses.region.RegionGuard;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.vehicle.VehicleMoveEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Applies a region's entry action (dismount or despawn) when a player with a mount out, or riding
 * one, moves into a new block. Registered only while the region guard is active.
 */
public final class MountRegionListener implements Listener {

    private final MountService mountService;
    private final MessageService messages;
    private final RegionGuard regionGuard;

    public MountRegionListener(@NotNull MountService mountService,
                               @NotNull MessageService messages,
                               @NotNull RegionGuard regionGuard) {
        this.mountService = mountService;
        this.messages = messages;
        this.regionGuard = regionGuard;
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(@NotNull PlayerMoveEvent event) {
        check(event.getPlayer(), event.getFrom(), event.getTo());
    }

    /** A rider moves with the vehicle, so the vehicle's moves are checked for its riders. */
    @EventHandler
    public void onVehicleMove(@NotNull VehicleMoveEvent event) {
        for (Entity passenger : event.getVehicle().getPassengers()) {
            if (passenger instanceof Player player) {
                check(player, event.getFrom(), event.getTo());
            }
        }
    }

    private void check(Player player, Location from, Location to) {
        // Cheap tests first: this runs for every step of every player.
        if (to == null || sameBlock(from, to) || !mountService.hasManagedPresence(player)) {
            return;
        }
        EntryAction action = regionGuard.enterAction(player, to);
        if (mountService.applyRegionEntry(player, action)) {
            messages.send(player, action == EntryAction.DISMOUNT
                    ? "mount.region-dismounted" : "mount.region-despawned");
        }
    }

    private static boolean sameBlock(Location from, Location to) {
        return from.getWorld() == to.getWorld() && from.getBlockX() == to.getBlockX()
                && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ();
    }
}
