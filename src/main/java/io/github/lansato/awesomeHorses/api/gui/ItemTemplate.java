/*
 * Immutable description of a menu item: its material, optional custom model data, name and lore.
 * of() builds a bare material item, while the Builder collects optional fields and build() passes
 * them to the private constructor. Lore is copied on entry, so later changes to a caller's list
 * never reach the template.
 */
package io.github.lansato.awesomeHorses.api.gui;

import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A declarative description of how a menu item looks &mdash; material, optional
 * custom model data, name and lore. Immutable.
 */
public final class ItemTemplate {

    private final Material material;
    private final Integer customModelData;
    private final String name;
    private final List<String> lore;

    private ItemTemplate(Material material, Integer customModelData, String name,
                         List<String> lore) {
        // The material is checked here and again in the Builder, so a null material fails with a
        // NullPointerException naming "material" on either path.
        this.material = Objects.requireNonNull(material, "material");
        this.customModelData = customModelData;
        this.name = name;
        // List.copyOf makes an unmodifiable copy and throws on null elements, so lore() can return
        // the field directly.
        this.lore = List.copyOf(lore);
    }

    /** Convenience for a bare item of the given material. */
    public static @NotNull ItemTemplate of(@NotNull Material material) {
        return new ItemTemplate(material, null, null, List.of());
    }

    /** Starts building a template; {@link Builder#build()} finishes it. */
    public static @NotNull Builder builder(@NotNull Material material) {
        return new Builder(material);
    }

    public @NotNull Material material() {
        return material;
    }

    @Nullable
    public Integer customModelData() {
        return customModelData;
    }

    @Nullable
    public String name() {
        return name;
    }

    public @NotNull List<String> lore() {
        return lore;
    }

    /** Builder for an {@link ItemTemplate}. */
    public static final class Builder {
        private final Material material;
        private Integer customModelData;
        private String name;
        /**
         * Starts as an empty list, so calling build() without lore() gives a template with no lore
         * lines.
         */
        private List<String> lore = List.of();

        private Builder(@NotNull Material material) {
            this.material = Objects.requireNonNull(material, "material");
        }

        public @NotNull Builder customModelData(int customModelData) {
            // The int is boxed here; the field stays null until this is called, and
            // customModelData() returns null in that case.
            this.customModelData = customModelData;
            return this;
        }

        public @NotNull Builder name(@Nullable String name) {
            this.name = name;
            return this;
        }

        public @NotNull Builder lore(@NotNull List<String> lore) {
            this.lore = List.copyOf(lore);
            return this;
        }

        public @NotNull ItemTemplate build() {
            return new ItemTemplate(material, customModelData, name, lore);
        }
    }
}
