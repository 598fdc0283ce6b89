package io.github.lansato.awesomeHorses.mount;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.github.lansato.awesomeHorses.api.MountPersistentData;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default {@link MountPersistentData} storing per-mount state as a JSON object in
 * the mount's status JSON.
 *
 * <p>The whole map is loaded once and written back on every mutation.</p>
 */
public final class DefaultMountPersistentData implements MountPersistentData {

    private static final Gson GSON = new Gson();
    private static final Type TYPE = new TypeToken<Map<String, String>>() {}.getType();

    private final Mount mount;
    private final Map<String, String> data;

    /**
     * @param mount the mount whose status JSON backs this store
     */
    public DefaultMountPersistentData(@NotNull Mount mount) {
        this.mount = mount;
        // Parsed once. Later reads use this map, not the mount's current status JSON.
        this.data = parse(mount.getStatusJson());
    }

    private static Map<String, String> parse(String json) {
        if (json == null || json.isBlank()) {
            return new LinkedHashMap<>();
        }
        try {
            Map<String, String> parsed = GSON.fromJson(json, TYPE);
            // Gson yields null for a JSON null literal. Copying into a LinkedHashMap keeps
            // insertion order and gives a mutable map even when Gson's result is not.
            return parsed != null ? new LinkedHashMap<>(parsed) : new LinkedHashMap<>();
        } catch (JsonSyntaxException ignored) {
            // Unreadable: start fresh rather than throw from a read path.
            return new LinkedHashMap<>();
        }
    }

    @Override
    public @Nullable String get(@NotNull String key) {
        return data.get(key);
    }

    @Override
    public @NotNull String getOrDefault(@NotNull String key, @NotNull String defaultValue) {
        return data.getOrDefault(key, defaultValue);
    }

    @Override
    public boolean has(@NotNull String key) {
        return data.containsKey(key);
    }

    @Override
    public void set(@NotNull String key, @NotNull String value) {
        data.put(key, value);
        // Each set rewrites the whole map into the status JSON.
        flush();
    }

    @Override
    public void remove(@NotNull String key) {
        // Writes only when the key was present, so removing an absent key changes nothing.
        if (data.remove(key) != null) {
            flush();
        }
    }

    @Override
    public @NotNull Set<String> keys() {
        // An immutable snapshot: callers cannot change the map behind flush.
        return Set.copyOf(data.keySet());
    }

    private void flush() {
        // Null rather than "{}" when empty.
        mount.setStatusJson(data.isEmpty() ? null : GSON.toJson(data, TYPE));
    }
}
