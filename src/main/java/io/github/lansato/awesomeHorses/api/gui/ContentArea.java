package io.github.lansato.awesomeHorses.api.gui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content area of a menu: which slots hold content, plus optional empty
 * and locked visual states.
 */
public final class ContentArea {

    private final int[] mask;
    private final ItemTemplate emptyState;
    private final ItemTemplate lockedState;

    public ContentArea(int @NotNull [] mask, @Nullable ItemTemplate emptyState,
                       @Nullable ItemTemplate lockedState) {
        // Cloned so that later writes to the caller's array cannot change the mask. Slot values
        // are not range-checked.
        this.mask = mask.clone();
        this.emptyState = emptyState;
        this.lockedState = lockedState;
    }

    /** @return a defensive copy of the content slot indices */
    public int @NotNull [] mask() {
        // A copy is returned so that callers cannot alter the stored mask.
        return mask.clone();
    }

    /** @return the number of content slots */
    public int size() {
        // Counts mask entries as given, so a duplicated slot is counted twice.
        return mask.length;
    }

    @Nullable
    public ItemTemplate emptyState() {
        return emptyState;
    }

    @Nullable
    public ItemTemplate lockedState() {
        return lockedState;
    }
}
