/*
 * Forwards model apply and clear calls to one active ModelProvider, starting with the
 * constructor's default until register replaces it. Each later register overwrites the single
 * field, and both methods delegate to whichever provider is current at call time.
 */
package io.github.lansato.awesomeHorses.model;

import io.github.lansato.awesomeHorses.api.model.ModelProvider;
import io.github.lansato.awesomeHorses.api.model.ModelService;

import java.util.Objects;

import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the active {@link ModelProvider}. Starts with the given default provider
 * and is switched by {@link #register(ModelProvider)}.
 */
public final class DefaultModelService implements ModelService {

    private ModelProvider active;

    public DefaultModelService(@NotNull ModelProvider defaultProvider) {
        this.active = Objects.requireNonNull(defaultProvider, "defaultProvider");
    }

    @Override
    public void register(@NotNull ModelProvider provider) {
        // Rejecting null here and in the constructor keeps active non-null, so the delegating
        // methods need no null check.
        this.active = Objects.requireNonNull(provider, "provider");
    }

    @Override
    public @NotNull ModelProvider active() {
        return active;
    }

    @Override
    public void applyModel(@NotNull LivingEntity entity, @Nullable String modelId) {
        // A null or blank id such as "  " returns before delegation, so providers only receive a
        // non-blank id.
        if (modelId == null || modelId.isBlank()) return;
        active.applyModel(entity, modelId);
    }

    @Override
    public void clearModel(@NotNull LivingEntity entity) {
        active.clearModel(entity);
    }
}
