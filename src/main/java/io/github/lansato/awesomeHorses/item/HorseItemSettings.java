/*
 * Carries four boolean protection switches for a horse item, one per record component.
 */
package io.github.lansato.awesomeHorses.item;

public record HorseItemSettings(
        boolean keepOnDeath,
        boolean preventDrop,
        boolean preventContainerStorage,
        boolean indestructible) {
}
