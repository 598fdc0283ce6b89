/*
 * Four rarity tiers; ordinals run from COMMON at 0 to LEGENDARY at 3.
 */
package io.github.lansato.awesomeHorses.mount.model;

public enum Rarity {
    COMMON,
    RARE,
    EPIC,
    LEGENDARY
}
