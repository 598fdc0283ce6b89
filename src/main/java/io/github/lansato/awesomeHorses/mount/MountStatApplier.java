package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.mount.model.MountStats;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.NotNull;

/**
 * Writes a mount's levelled {@link MountStats} into the entity's attribute base values. Modifiers
 * ({@link MountAttributeModifiers}) and the per-tick regeneration and acceleration are not touched.
 */
public final class MountStatApplier {

    /**
     * Sets max health, movement speed and jump strength. An attribute the entity lacks, or a value
     * of 0 or less, is skipped. Current health is lowered to a smaller max health but never raised.
     */
    public void applyBase(@NotNull LivingEntity entity, @NotNull MountStats stats) {
        // Max health first, so a health value set afterwards is not above the old max.
        AttributeInstance maxHealth = setBase(entity, Attribute.MAX_HEALTH, stats.health());
        if (maxHealth != null && entity.getHealth() > maxHealth.getValue()) {
            entity.setHealth(maxHealth.getValue());
        }
        setBase(entity, Attribute.MOVEMENT_SPEED, stats.speed());
        setBase(entity, Attribute.JUMP_STRENGTH, stats.jump());
    }

    private AttributeInstance setBase(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null || value <= 0) return null;
        instance.setBaseValue(value);
        return instance;
    }
}
