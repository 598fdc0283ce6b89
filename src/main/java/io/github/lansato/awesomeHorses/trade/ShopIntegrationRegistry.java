package io.github.lansato.awesomeHorses.trade;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Checks each {@link ShopIntegration} for availability at enable time and enables the ones whose plugin is
 * present. The shop-specific logic lives in the implementations.
 */
public final class ShopIntegrationRegistry {

    private final Logger logger;
    private final List<ShopIntegration> integrations = new ArrayList<>();

    public ShopIntegrationRegistry(@NotNull Logger logger) {
        this.logger = logger;
    }

    /** Registers an integration to be checked when enabling. */
    public void register(@NotNull ShopIntegration integration) {
        integrations.add(integration);
    }

    /** Enables every registered integration whose plugin is present, logging availability and skips. */
    public void enableAvailable() {
        // Integrations are checked and enabled in registration order.
        for (ShopIntegration integration : integrations) {
            if (!integration.isAvailable()) {
                // Logged at fine level, so absent plugins do not show at the default INFO logging
                // level.
                logger.fine("Shop integration skipped (plugin not available): " + integration.pluginName());
                continue;
            }
            // A failing integration is logged and skipped, so the rest still enable. Only
            // RuntimeException is caught; errors propagate.
            try {
                integration.enable();
                logger.info("Shop integration enabled: " + integration.pluginName());
            } catch (RuntimeException ex) {
                logger.warning("Shop integration failed to enable (" + integration.pluginName() + "): " + ex.getMessage());
            }
        }
    }

    /** Number of registered integrations, whether or not their plugins are present. */
    public int size() {
        return integrations.size();
    }
}
