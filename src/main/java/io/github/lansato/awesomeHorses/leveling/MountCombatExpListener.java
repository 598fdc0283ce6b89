package io.github.lansato.awesomeHorses.leveling;

import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountService;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Credits combat experience when a player deals damage while riding an entity carrying a mount id marker. The crediting
 * itself is delegated to {@link MountService}.
 */
public final class MountCombatExpListener implements Listener {

    private final MountKeys keys;
    private final MountService mountService;

    public MountCombatExpListener(@NotNull MountKeys keys, @NotNull MountService mountService) {
        this.keys = keys;
        this.mountService = mountService;
    }

    /**
     * Registered last, with ignoreCancelled, so hits cancelled by other listeners credit no exp.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAttack(@NotNull EntityDamageByEntityEvent event) {
        // Only a player as the direct damager counts; a projectile hit reports the projectile as
        // damager and credits nothing.
        if (!(event.getDamager() instanceof Player player)) {
            return;
        }
        // Credit the mount the player rides, if it carries a mount id marker.
        Entity vehicle = player.getVehicle();
        if (vehicle == null) {
            return;
        }
        // Vehicles without the mount id marker are skipped.
        keys.readMountId(vehicle).ifPresent(mountService::creditCombatHit);
    }
}
