package io.github.lansato.awesomeHorses.region;

/**
 * Horse actions a {@link RegionGuard} can allow or deny per location.
 */
public enum RegionAction {
    /**
     * Passed to RegionGuard.allows; the no-op guard allows every action.
     */
    SUMMON,
    RIDE,
    CLAIM,
    DOUBLE_JUMP
}
