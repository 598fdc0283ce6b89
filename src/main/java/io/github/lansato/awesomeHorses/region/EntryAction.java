package io.github.lansato.awesomeHorses.region;

/**
 * What should happen to a player's horse when the player enters a region that denies it.
 */
public enum EntryAction {
    /**
     * Leaves the horse as it is; the no-op guard returns this.
     */
    NONE,
    DISMOUNT,
    DESPAWN
}
