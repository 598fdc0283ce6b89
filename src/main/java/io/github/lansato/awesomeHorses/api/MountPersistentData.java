package io.github.lansato.awesomeHorses.api;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Persistent key-&gt;value data attached to a mount. Obtain an instance from
 * {@link io.github.lansato.awesomeHorses.api.MountApi#persistentData(io.github.lansato.awesomeHorses.mount.model.Mount)}.
 */
public interface MountPersistentData {

    /** @return the stored value, or {@code null} if the key is not set */
    @Nullable String get(@NotNull String key);

    /** @return the stored value, or {@code defaultValue} if the key is not set */
    @NotNull String getOrDefault(@NotNull String key, @NotNull String defaultValue);

    /** @return whether the key has a stored value */
    boolean has(@NotNull String key);

    /** Stores the value for the key. */
    void set(@NotNull String key, @NotNull String value);

    /** Removes the key's stored value. */
    void remove(@NotNull String key);

    /** @return the set of keys that have a stored value */
    @NotNull Set<String> keys();
}
