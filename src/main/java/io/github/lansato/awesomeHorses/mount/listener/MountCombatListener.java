/*
 * Turns lethal damage to a summoned mount into an injury when the config option is on. onDamage
 * checks, in order, that the option is enabled, that the entity is living and carries a mount id,
 * that the id has a live summoned record, and that the final damage reaches current health. Only
 * then does it cancel the event, hand the mount to MountService, and message the owner if they are
 * online.
 */
package io.github.lansato.awesomeHorses.mount.listener;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.gui.MountDisplay;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Intercepts lethal damage to a summoned mount. When injured-instead-of-death is enabled, the
 * killing blow is cancelled and handed to the mount service, and the owner is told the mount
 * is injured.
 */
public final class MountCombatListener implements Listener {

    private final MountKeys keys;
    private final ConfigService config;
    private final MessageService messages;
    private final MountService mountService;

    public MountCombatListener(@NotNull MountKeys keys,
                               @NotNull ConfigService config,
                               @NotNull MessageService messages,
                               @NotNull MountService mountService) {
        this.keys = keys;
        this.config = config;
        this.messages = messages;
        this.mountService = mountService;
    }

    /**
     * ignoreCancelled skips hits that another listener has already cancelled, so a blocked hit
     * never counts as lethal here.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(@NotNull EntityDamageEvent event) {
        if (!config.isInjuredInsteadOfDeath()) {
            return;
        }
        if (!(event.getEntity() instanceof LivingEntity entity)) {
            return;
        }
        Optional<UUID> mountId = keys.readMountId(entity);
        if (mountId.isEmpty()) {
            return; // not one of ours
        }
        SummonedMount summoned = mountService.summoned(mountId.get());
        // A tagged entity that has no live summoned record is left to take damage normally.
        if (summoned == null) {
            return;
        }
        // Final damage is compared with current health, and equal counts as lethal: 6.0 damage
        // against 6.0 health is intercepted, while 5.9 passes through as ordinary damage.
        if (event.getFinalDamage() < entity.getHealth()) {
            return; // not lethal
        }
        // Lethal: prevent the death and let the service handle the mount instead.
        event.setCancelled(true);
        mountService.handleLethalDamage(mountId.get());

        // The service has already handled the injury, so an offline owner only misses the message.
        Player owner = Bukkit.getPlayer(summoned.getMount().getOwnerUuid());
        if (owner != null) {
            // The key depends on whether the mount can only be revived with an item, which tells
            // the owner how recovery works.
            String key = mountService.requiresReviveItem(summoned.getMount())
                    ? "mount.injured-now-item-only" : "mount.injured-now";
            messages.send(owner, key, Map.of(),
                    Map.of("name", MountDisplay.name(summoned.getMount(), config)));
        }
    }
}
