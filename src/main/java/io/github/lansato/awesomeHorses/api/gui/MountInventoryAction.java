package io.github.lansato.awesomeHorses.api.gui;

/**
 * Mount inventory menu control actions.
 */
public enum MountInventoryAction implements MenuAction {
    /**
     * A MenuAction key for the mount inventory menu's layout slots and icons.
     */
    BACK
}
