package io.github.lansato.awesomeHorses.mount.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.github.lansato.awesomeHorses.api.item.ItemRole;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items a mount wears: at most one items.yml definition id per {@link ItemRole}, stored as a
 * JSON object keyed by role name in the mount's equipment JSON, e.g.
 * {@code {"SADDLE":"leather_saddle","STORAGE":"small_bag"}}.
 */
public final class MountEquipment {

    private static final Gson GSON = new Gson();

    private final Map<ItemRole, String> items = new EnumMap<>(ItemRole.class);

    private MountEquipment() {
    }

    /** A new, empty and mutable equipment. */
    public static @NotNull MountEquipment empty() {
        return new MountEquipment();
    }

    /**
     * Parses stored equipment. Never throws: null, blank or unreadable JSON gives an empty
     * equipment, and unknown role names or blank ids are skipped.
     */
    public static @NotNull MountEquipment fromJson(@Nullable String json) {
        MountEquipment equipment = new MountEquipment();
        if (json == null || json.isBlank()) return equipment;
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return equipment;
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (!value.isJsonPrimitive()) continue;
                try {
                    equipment.set(ItemRole.valueOf(entry.getKey()), value.getAsString());
                } catch (IllegalArgumentException ignored) {
                    // A role this version does not know.
                }
            }
        } catch (JsonParseException ignored) {
            // Unreadable: nothing equipped rather than an exception on a read path.
        }
        return equipment;
    }

    public @NotNull Optional<String> get(@NotNull ItemRole role) {
        return Optional.ofNullable(items.get(role));
    }

    /** Puts {@code definitionId} into {@code role}; null or blank empties the role. */
    public void set(@NotNull ItemRole role, @Nullable String definitionId) {
        if (definitionId == null || definitionId.isBlank()) {
            items.remove(role);
        } else {
            items.put(role, definitionId);
        }
    }

    /** A read-only view of the filled roles, in role declaration order. */
    public @NotNull Map<ItemRole, String> asMap() {
        return Collections.unmodifiableMap(items);
    }

    public @NotNull String toJson() {
        JsonObject json = new JsonObject();
        items.forEach((role, id) -> json.addProperty(role.name(), id));
        return GSON.toJson(json);
    }
}
