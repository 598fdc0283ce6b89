/*
 * Holds one item's settings, built only through the nested Builder. The builder takes the required
 * id, role and material up front and optional values through chained setters. build() then passes
 * the builder to the private constructor, which stores unmodifiable copies of every collection.
 * The finished object has no setters, and its usability checks answer from the stored level
 * threshold, flag set and template allow-list.
 */
package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.api.item.ItemRole;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable item definition parsed from {@code items.yml}.
 */
public final class ItemDefinition {

    private final String id;
    private final ItemRole role;
    /**
     * Null when the entry sets no tier.
     */
    private final @Nullable String tier;
    private final String material;
    private final int modelData;
    /**
     * Null when unset; MountLore's item naming uses this only when no translation exists.
     */
    private final @Nullable String displayName;
    /**
     * lore, modifiers, flags and allowedTemplates all hold unmodifiable copies made in the
     * constructor, so the accessors hand them out directly.
     */
    private final List<String> lore;
    private final Map<String, Double> modifiers;
    private final Set<String> flags;
    private final int sockets;
    private final int minLevel;
    private final int exp;
    private final int levels;
    private final double heal;
    /**
     * ItemCatalog keeps this within 0..1, though the builder itself accepts any value.
     */
    private final double revive;
    private final int storageSlots;
    private final List<String> allowedTemplates;

    /**
     * List.copyOf, Map.copyOf and Set.copyOf reject null elements, keys or values, so any null
     * inside a builder collection fails here with a NullPointerException. Copying also detaches
     * the definition from the mutable set and map that ItemCatalog passes in.
     */
    private ItemDefinition(Builder builder) {
        this.id = builder.id;
        this.role = builder.role;
        this.tier = builder.tier;
        this.material = builder.material;
        this.modelData = builder.modelData;
        this.displayName = builder.displayName;
        this.lore = List.copyOf(builder.lore);
        this.modifiers = Map.copyOf(builder.modifiers);
        this.flags = Set.copyOf(builder.flags);
        this.sockets = builder.sockets;
        this.minLevel = builder.minLevel;
        this.exp = builder.exp;
        this.levels = builder.levels;
        this.heal = builder.heal;
        this.revive = builder.revive;
        this.storageSlots = builder.storageSlots;
        this.allowedTemplates = List.copyOf(builder.allowedTemplates);
    }

    /**
     * id, role and material are mandatory and null-checked by the Builder constructor; everything
     * else starts at zero, null or empty.
     */
    public static @NotNull Builder builder(@NotNull String id, @NotNull ItemRole role, @NotNull String material) {
        return new Builder(id, role, material);
    }

    /** Whether this item may be used on a mount of the given level. */
    public boolean isUsableAtLevel(int mountLevel) {
        // The threshold is inclusive: with minLevel 5, level 4 fails and level 5 passes. The
        // default of 0 admits every non-negative level.
        return mountLevel >= minLevel;
    }

    /**
     * Whether this item carries the named behaviour flag.
     */
    public boolean hasFlag(@NotNull String flag) {
        // This is an exact, case-sensitive match against the flags as written in the config;
        // unlike modifier keys, flags are not lower-cased.
        return flags.contains(flag);
    }

    /**
     * Whether this item may be used with the given mount template. An empty allow-list admits every template; a non-empty
     * one admits only the listed template ids.
     */
    public boolean isUsableByTemplate(@Nullable String templateId) {
        // A null template id passes only when the list is empty. For example, with ["arabian"],
        // "arabian" passes while "Arabian" and null fail.
        return allowedTemplates.isEmpty() || (templateId != null && allowedTemplates.contains(templateId));
    }

    public @NotNull String id() { return id; }

    public @NotNull ItemRole role() { return role; }

    public @Nullable String tier() { return tier; }

    public @NotNull String material() { return material; }

    public int modelData() { return modelData; }

    public @Nullable String displayName() { return displayName; }

    public @NotNull List<String> lore() { return lore; }

    public @NotNull Map<String, Double> modifiers() { return modifiers; }

    public @NotNull Set<String> flags() { return flags; }

    public int sockets() { return sockets; }

    public int minLevel() { return minLevel; }

    public int exp() { return exp; }

    public int levels() { return levels; }

    public double heal() { return heal; }

    public double revive() { return revive; }

    public int storageSlots() { return storageSlots; }

    public @NotNull List<String> allowedTemplates() { return allowedTemplates; }

    /**
     * Setters store the references they are given, and copying waits until build().
     */
    public static final class Builder {

        private final String id;
        private final ItemRole role;
        private final String material;

        private @Nullable String tier;
        private int modelData;
        private @Nullable String displayName;
        private List<String> lore = List.of();
        private Map<String, Double> modifiers = Map.of();
        private Set<String> flags = Set.of();
        private int sockets;
        private int minLevel;
        private int exp;
        private int levels;
        private double heal;
        private double revive;
        private int storageSlots;
        private List<String> allowedTemplates = List.of();

        private Builder(String id, ItemRole role, String material) {
            this.id = Objects.requireNonNull(id, "id");
            this.role = Objects.requireNonNull(role, "role");
            this.material = Objects.requireNonNull(material, "material");
        }

        public @NotNull Builder tier(@Nullable String tier) { this.tier = tier; return this; }
        public @NotNull Builder modelData(int modelData) { this.modelData = modelData; return this; }
        public @NotNull Builder displayName(@Nullable String displayName) { this.displayName = displayName; return this; }
        /**
         * A null collection is not caught here; it surfaces as a NullPointerException when build()
         * copies it.
         */
        public @NotNull Builder lore(@NotNull List<String> lore) { this.lore = lore; return this; }
        public @NotNull Builder modifiers(@NotNull Map<String, Double> modifiers) { this.modifiers = modifiers; return this; }
        public @NotNull Builder flags(@NotNull Set<String> flags) { this.flags = flags; return this; }
        public @NotNull Builder sockets(int sockets) { this.sockets = sockets; return this; }
        public @NotNull Builder minLevel(int minLevel) { this.minLevel = minLevel; return this; }
        public @NotNull Builder exp(int exp) { this.exp = exp; return this; }
        public @NotNull Builder levels(int levels) { this.levels = levels; return this; }
        public @NotNull Builder heal(double heal) { this.heal = heal; return this; }
        public @NotNull Builder revive(double revive) { this.revive = revive; return this; }
        public @NotNull Builder storageSlots(int storageSlots) { this.storageSlots = storageSlots; return this; }
        public @NotNull Builder allowedTemplates(@NotNull List<String> allowedTemplates) { this.allowedTemplates = allowedTemplates; return this; }

        /**
         * Each call makes a new, independent definition from the builder's current values, so one
         * builder can be reused after changing fields.
         */
        public @NotNull ItemDefinition build() {
            return new ItemDefinition(this);
        }
    }
}
