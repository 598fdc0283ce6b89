package io.github.lansato.awesomeHorses.api.item;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The role a resolver assigns to an item: which kind of mount item it is, the
 * catalog entry it represents, and an optional tier.
 *
 * Built with {@link #builder(ItemRole, String)} so the role and definition id are always set.
 */
public final class ResolvedItem {

    private final ItemRole role;
    private final String definitionId;
    private final String tier;

    /**
     * Copies the builder's values, so later tier() calls on the same builder do not change an
     * instance already built.
     */
    private ResolvedItem(Builder builder) {
        this.role = builder.role;
        this.definitionId = builder.definitionId;
        this.tier = builder.tier;
    }

    /** Starts a resolution with the required {@code role} and {@code definitionId}. */
    public static @NotNull Builder builder(@NotNull ItemRole role, @NotNull String definitionId) {
        return new Builder(role, definitionId);
    }

    /** The role the item plays for a mount. */
    public @NotNull ItemRole getRole() {
        return role;
    }

    /** The catalog id the item is an instance of. */
    public @NotNull String getDefinitionId() {
        return definitionId;
    }

    /** The tier, or {@code null} if none was set. */
    public @Nullable String getTier() {
        return tier;
    }

    /** Fluent builder for {@link ResolvedItem}. */
    public static final class Builder {
        private final ItemRole role;
        private final String definitionId;
        /**
         * Stays null unless tier() is called; passing null is accepted and clears a previously set
         * tier.
         */
        private String tier;

        private Builder(ItemRole role, String definitionId) {
            // Null role or id fails here with the argument name as message, before build() can
            // ever run.
            this.role = Objects.requireNonNull(role, "role");
            this.definitionId = Objects.requireNonNull(definitionId, "definitionId");
        }

        /** Sets the optional tier. */
        public @NotNull Builder tier(@Nullable String tier) {
            this.tier = tier;
            return this;
        }

        /** Builds the resolution. */
        public @NotNull ResolvedItem build() {
            // Each call returns a new instance, so one builder can produce several items with
            // different tiers.
            return new ResolvedItem(this);
        }
    }
}
