package io.github.lansato.awesomeHorses.api.item;

/**
 * The role an item can play for a mount.
 */
public enum ItemRole {
    /**
     * A ResolvedItem always carries exactly one of these roles.
     */
    SADDLE,
    ARMOR,
    HORSESHOE,
    ELYTRA,
    STORAGE,
    SIGIL,
    RUNE,
    EXP,
    HEAL,
    REVIVE,
    SLOT,
    FEED,
    LEVEL_UP
}
