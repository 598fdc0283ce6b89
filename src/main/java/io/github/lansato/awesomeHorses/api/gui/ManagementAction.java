/*
 * Management menu controls, used as MenuAction keys for layout slots and icons.
 */
package io.github.lansato.awesomeHorses.api.gui;

/**
 * Management menu control actions.
 */
public enum ManagementAction implements MenuAction {
    SADDLE,
    ARMOR,
    ELYTRA,
    HORSESHOE,
    STORAGE,
    STATISTICS,
    OPTIONS
}
