package io.github.lansato.awesomeHorses.model;

import io.github.lansato.awesomeHorses.api.model.ModelProvider;

import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.NotNull;

/**
 * Vanilla fallback: keeps the mount looking like the default mount. This adapter
 * intentionally makes no visual changes so the plugin works with or without a
 * model plugin.
 */
public final class VanillaModelAdapter implements ModelProvider {

    /**
     * Deliberately empty, so a provider is always available even when no model plugin is
     * installed.
     */
    @Override
    public void applyModel(@NotNull LivingEntity entity, @NotNull String modelId) {
        // Vanilla: no visual change.
    }

    @Override
    public void clearModel(@NotNull LivingEntity entity) {
        // no-op
    }

    @Override
    public @NotNull String name() {
        return "vanilla";
    }
}
