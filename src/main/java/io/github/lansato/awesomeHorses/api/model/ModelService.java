package io.github.lansato.awesomeHorses.api.model;

import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registry of {@link ModelProvider}s and access to the active one.
 */
public interface ModelService {

    /** Registers {@code provider}. */
    void register(@NotNull ModelProvider provider);

    /** The active provider. */
    @NotNull ModelProvider active();

    /** Applies {@code modelId} to {@code entity} via the active provider. */
    void applyModel(@NotNull LivingEntity entity, @Nullable String modelId);

    /** Clears any model from {@code entity} via the active provider. */
    void clearModel(@NotNull LivingEntity entity);
}
