package io.github.lansato.awesomeHorses.creation;

/** Shape of a randomized stat roll. */
public enum StatDistribution {
    /**
     * Each constant selects one sampling branch in StatRoller.roll.
     */
    UNIFORM, GAUSSIAN, RARITY_BIASED
}
