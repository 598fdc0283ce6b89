package io.github.lansato.awesomeHorses.api;

import org.jetbrains.annotations.NotNull;

/**
 * Static access to AwesomeHorses's API instance. Use {@link #isAvailable()}
 * to guard against calling {@link #get()} before an instance is registered.
 */
public final class AwesomeHorsesProvider {

    /**
     * Volatile so that an instance registered on one thread is seen by readers on other threads
     * without locking.
     */
    private static volatile AwesomeHorsesAPI instance;

    private AwesomeHorsesProvider() {
    }

    /**
     * @return the API instance
     * @throws IllegalStateException if no instance is registered
     */
    public static @NotNull AwesomeHorsesAPI get() {
        // Read once into a local so that the null check and the return see the same value even if
        // unregister runs in between.
        AwesomeHorsesAPI api = instance;
        if (api == null) {
            throw new IllegalStateException("AwesomeHorses API is not available yet.");
        }
        return api;
    }

    /** @return {@code true} once an API instance is registered */
    public static boolean isAvailable() {
        return instance != null;
    }

    /** Installs the API instance. */
    public static void register(@NotNull AwesomeHorsesAPI api) {
        // Replaces any earlier instance without a check; the last registration wins.
        instance = api;
    }

    /** Removes the API instance. */
    public static void unregister() {
        instance = null;
    }
}
