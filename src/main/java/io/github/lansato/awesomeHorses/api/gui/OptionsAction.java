/*
 * Options menu controls used as layout keys; this BACK differs from other menus' BACK.
 */
package io.github.lansato.awesomeHorses.api.gui;

/**
 * Options menu control actions.
 */
public enum OptionsAction implements MenuAction {
    SUMMON,
    RENAME,
    TRUST,
    STORE,
    FAVORITE,
    HEAL,
    RELEASE,
    BACK
}
