package io.github.lansato.awesomeHorses.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The composition registry: a typed map of {@link Service}s, keyed by class. Registration order is
 * preserved.
 */
public final class ServiceRegistry {

    /**
     * LinkedHashMap keeps services in the order they were registered.
     */
    private final Map<Class<?>, Service> services = new LinkedHashMap<>();

    /** Registers {@code instance} under {@code type}, failing loudly on double registration. */
    public <T extends Service> void register(@NotNull Class<T> type, @NotNull T instance) {
        // A second registration under the same class throws rather than overwriting the first.
        if (services.containsKey(type)) {
            throw new IllegalStateException("Service already registered: " + type.getName());
        }
        services.put(type, instance);
    }

    /** The service registered under {@code type}; fails loudly if it was never registered. */
    public @NotNull <T extends Service> T get(@NotNull Class<T> type) {
        T service = find(type);
        if (service == null) {
            throw new IllegalStateException("No service registered: " + type.getName());
        }
        return service;
    }

    /** The service registered under {@code type}, or null when absent. */
    public @Nullable <T extends Service> T find(@NotNull Class<T> type) {
        // Lookup uses the exact class key: a service registered under an interface is not found by
        // its implementation class. An absent key gives null, because cast(null) returns null.
        return type.cast(services.get(type));
    }

    public boolean has(@NotNull Class<? extends Service> type) {
        // Also matches only the exact class that was registered.
        return services.containsKey(type);
    }
}
