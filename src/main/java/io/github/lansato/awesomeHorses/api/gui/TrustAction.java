package io.github.lansato.awesomeHorses.api.gui;

/**
 * Trust menu control actions.
 */
public enum TrustAction implements MenuAction {
    /**
     * Keys for the trust menu's control slots and icons in a MenuLayout.
     */
    BACK,
    PREVIOUS_PAGE,
    ADD,
    NEXT_PAGE
}
