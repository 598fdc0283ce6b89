package io.github.lansato.awesomeHorses.api.gui;

/**
 * Marker for one control slot within a menu.
 */
public interface MenuAction {
}
