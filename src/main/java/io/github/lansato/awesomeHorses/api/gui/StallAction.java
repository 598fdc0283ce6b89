package io.github.lansato.awesomeHorses.api.gui;

/**
 * Stall menu control actions.
 */
public enum StallAction implements MenuAction {
    /**
     * Keys for the stall menu's control slots and icons in a MenuLayout.
     */
    PREVIOUS_PAGE,
    NEXT_PAGE,
    SORT_CYCLE,
    STATISTICS
}
