package io.github.lansato.awesomeHorses.api.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A menu layout override: row count, title template, per-action slots and
 * icons, content area and filler panes. Immutable.
 */
public final class MenuLayout {

    private final int rows;
    private final String titleTemplate;
    private final Map<MenuAction, Integer> slots;
    private final Map<MenuAction, ItemTemplate> icons;
    private final ContentArea content;
    private final int[] fillerSlots;
    private final ItemTemplate fillerItem;

    private MenuLayout(Builder builder) {
        this.rows = builder.rows;
        this.titleTemplate = builder.titleTemplate;
        // Map.copyOf takes an immutable snapshot, so later builder calls do not affect this
        // layout. It does not keep the builder's insertion order.
        this.slots = Map.copyOf(builder.slots);
        this.icons = Map.copyOf(builder.icons);
        // Not copied, but ContentArea is immutable and copies its own mask.
        this.content = builder.content;
        // Cloned so that reusing the builder cannot alter this layout's filler slots.
        this.fillerSlots = builder.fillerSlots.clone();
        this.fillerItem = builder.fillerItem;
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    /** @return the menu's row count (defaults to 6) */
    public int rows() {
        return rows;
    }

    /** @return the title template, or {@code null} if none was set */
    @Nullable
    public String titleTemplate() {
        return titleTemplate;
    }

    /** @return the slot for an action, or {@code null} if none was set */
    @Nullable
    public Integer slot(@NotNull MenuAction action) {
        // Returns a boxed Integer that is null when unset, so unboxing it without a check throws.
        return slots.get(action);
    }

    /** @return the icon for an action, or {@code null} if none was set */
    @Nullable
    public ItemTemplate icon(@NotNull MenuAction action) {
        return icons.get(action);
    }

    /** @return the content area, or {@code null} if none was set */
    @Nullable
    public ContentArea content() {
        return content;
    }

    /** @return a copy of the filler slots, empty if none were set */
    public int @NotNull [] fillerSlots() {
        return fillerSlots.clone();
    }

    /** @return the filler item, or {@code null} if none was set */
    @Nullable
    public ItemTemplate fillerItem() {
        return fillerItem;
    }

    /** Builder for a {@link MenuLayout}. */
    public static final class Builder {
        /**
         * Six rows unless overridden. The value is not validated against any row limit.
         */
        private int rows = 6;
        private String titleTemplate;
        private final Map<MenuAction, Integer> slots = new LinkedHashMap<>();
        private final Map<MenuAction, ItemTemplate> icons = new LinkedHashMap<>();
        private ContentArea content;
        private int[] fillerSlots = new int[0];
        private ItemTemplate fillerItem;

        private Builder() {
        }

        /** Sets the menu's row count (default 6). */
        public @NotNull Builder rows(int rows) {
            this.rows = rows;
            return this;
        }

        /** Sets the menu title template. */
        public @NotNull Builder title(@Nullable String titleTemplate) {
            this.titleTemplate = titleTemplate;
            return this;
        }

        /** Sets one action's slot and icon. */
        public @NotNull Builder put(@NotNull MenuAction action, int slot,
                                    @NotNull ItemTemplate icon) {
            // Slot and icon are always set together, so both maps share one key set. Putting the
            // same action again replaces both.
            slots.put(action, slot);
            icons.put(action, icon);
            return this;
        }

        /** Sets the content area. */
        public @NotNull Builder content(@NotNull ContentArea content) {
            this.content = content;
            return this;
        }

        /** Sets the filler slots and filler item. */
        public @NotNull Builder filler(int @NotNull [] slots, @NotNull ItemTemplate item) {
            // Cloned so that later writes to the caller's array do not reach the layout.
            this.fillerSlots = slots.clone();
            this.fillerItem = item;
            return this;
        }

        /**
         * May be called repeatedly, and each layout snapshots the builder state at that moment.
         */
        public @NotNull MenuLayout build() {
            return new MenuLayout(this);
        }
    }
}
