package io.github.lansato.awesomeHorses.item;

import java.util.Optional;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Typed PDC keys for native items:
 * <ul>
 *   <li>{@link #id()} — the {@link ItemDefinition} id</li>
 *   <li>{@link #role()} — the {@link io.github.lansato.awesomeHorses.api.item.ItemRole} name</li>
 *   <li>{@link #tier()} — the equipment tier</li>
 * </ul>
 */
public final class ItemKeys {

    private final NamespacedKey id;
    private final NamespacedKey role;
    private final NamespacedKey tier;

    public ItemKeys(@NotNull Plugin plugin) {
        // The keys are namespaced by the plugin. Changing these strings makes data already written
        // on existing items unreadable through these keys.
        this.id = new NamespacedKey(plugin, "ah_id");
        this.role = new NamespacedKey(plugin, "ah_role");
        this.tier = new NamespacedKey(plugin, "ah_tier");
    }

    public @NotNull NamespacedKey id() {
        return id;
    }

    public @NotNull NamespacedKey role() {
        return role;
    }

    public @NotNull NamespacedKey tier() {
        return tier;
    }

    /**
     * Reads the definition id from an item's PDC, if present.
     */
    public @NotNull Optional<String> readId(@NotNull ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        // Items without meta, such as air, have no PDC and report no id.
        if (meta == null) return Optional.empty();
        // Reads only STRING values. Bukkit throws IllegalArgumentException if the key holds a
        // value of an incompatible type.
        return Optional.ofNullable(meta.getPersistentDataContainer().get(id, PersistentDataType.STRING));
    }
}
