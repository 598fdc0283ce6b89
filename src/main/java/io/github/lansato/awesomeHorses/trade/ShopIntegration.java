package io.github.lansato.awesomeHorses.trade;

import org.jetbrains.annotations.NotNull;

/**
 * A shop/trading plugin integration. Registered unconditionally and checked for availability at enable
 * time.
 */
public interface ShopIntegration {

    /** The plugin this integration targets (used for availability checks and logging). */
    @NotNull
    String pluginName();

    /** True when the target plugin is present on this server. */
    boolean isAvailable();

    /** Enables the integration — registering its listeners. Called only when available. */
    void enable();
}
