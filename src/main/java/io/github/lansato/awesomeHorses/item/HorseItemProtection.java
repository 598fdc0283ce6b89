package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.mount.MountKeys;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Identifies horse-item stacks and holds the pure classification rules. */
public final class HorseItemProtection {

    private final MountKeys keys;

    public HorseItemProtection(@NotNull MountKeys keys) {
        this.keys = keys;
    }

    /** Whether {@code item} is a horse-item (carries the mountId tag). */
    public boolean isHorseItem(@Nullable ItemStack item) {
        // Any stack with a readable mount id tag counts, whatever its material.
        return item != null && keys.readMountId(item).isPresent();
    }

    /** The mount id a horse-item represents, if it is one. */
    public @NotNull Optional<UUID> mountId(@Nullable ItemStack item) {
        // Empty for null stacks and stacks without the tag.
        return item == null ? Optional.empty() : keys.readMountId(item);
    }

    /**
     * These rules take plain booleans; callers do the item test and config lookup.
     */
    public static boolean blocksDrop(boolean isHorseItem, boolean preventDrop) {
        return isHorseItem && preventDrop;
    }

    public static boolean blocksStorage(boolean isHorseItem, boolean preventContainerStorage) {
        return isHorseItem && preventContainerStorage;
    }

    public static boolean keepsThroughDeath(boolean isHorseItem, boolean keepOnDeath) {
        return isHorseItem && keepOnDeath;
    }

    /** Whether a horse-item entity is protected from damage, merging and hopper pickup. */
    public static boolean protectsEntity(boolean isHorseItem, boolean indestructible) {
        // Both must hold: an untagged item or indestructible set to false leaves the entity
        // unprotected.
        return isHorseItem && indestructible;
    }
}
