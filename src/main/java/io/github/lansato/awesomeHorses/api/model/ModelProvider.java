package io.github.lansato.awesomeHorses.api.model;

import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.NotNull;

/**
 * Applies and clears a cosmetic model on a living entity.
 */
public interface ModelProvider {

    /** Applies {@code modelId} to {@code entity}. */
    void applyModel(@NotNull LivingEntity entity, @NotNull String modelId);

    /** Clears any model from {@code entity}. */
    void clearModel(@NotNull LivingEntity entity);

    /** Name of this provider. */
    @NotNull String name();
}
