/*
 * Stops summoned mounts from catching fire when they are fire-immune. onCombust reads the mount id
 * from a living entity and looks up its live summoned record. It then cancels the combust event if
 * isFireImmune finds the mount's own flag, or this flag on the catalog definition of any equipped
 * item.
 */
package io.github.lansato.awesomeHorses.mount.listener;

import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Prevents ignition of fire-immune mounts by cancelling {@link EntityCombustEvent}. A mount is
 * fire-immune when the mount itself is flagged so or any equipped part carries the
 * {@code FIRE_IMMUNE} flag.
 */
public final class MountFireListener implements Listener {

    /**
     * Flag name looked up on each equipped item's catalog definition.
     */
    public static final String FIRE_IMMUNE = "FIRE_IMMUNE";

    private final MountKeys keys;
    private final MountService mountService;
    private final ItemCatalog catalog;

    public MountFireListener(@NotNull MountKeys keys,
                             @NotNull MountService mountService,
                             @NotNull ItemCatalog catalog) {
        this.keys = keys;
        this.mountService = mountService;
        this.catalog = catalog;
    }

    @EventHandler(ignoreCancelled = true)
    public void onCombust(@NotNull EntityCombustEvent event) {
        if (!(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        Optional<UUID> mountId = keys.readMountId(living);
        if (mountId.isEmpty()) {
            return;
        }
        SummonedMount summoned = mountService.summoned(mountId.get());
        // Tagged entities that are not currently summoned burn normally.
        if (summoned == null) {
            return;
        }
        if (isFireImmune(summoned.getMount())) {
            event.setCancelled(true);
        }
    }

    /**
     * Checks the stored mount flag first, so the equipment JSON is parsed only when that flag is
     * off; the parse happens again on every combust event.
     */
    private boolean isFireImmune(Mount mount) {
        if (mount.isFireImmune()) {
            return true;
        }
        for (String definitionId : MountEquipment.fromJson(mount.getEquipmentJson()).asMap().values()) {
            // An equipment id with no catalog definition is skipped rather than failing, and the
            // first match ends the loop.
            ItemDefinition definition = catalog.get(definitionId);
            if (definition != null && definition.hasFlag(FIRE_IMMUNE)) {
                return true;
            }
        }
        return false;
    }
}
