package io.github.lansato.awesomeHorses.leveling;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable description of how much exp a mount needs to advance each level, and the max level it can reach.
 */
public final class LevelCurve {

    /**
     * The exp curve shape used for every level's cost.
     */
    public enum Type {
        /**
         * {@code cost(level) = base * level^factor} — power.
         */
        POWER,
        /**
         * {@code cost(level) = base * ln(level + 1)} — logarithmic.
         */
        LOG,
        /**
         * The larger of the linear ramp {@code rampStart + rampSlope * (level - 1)} and the power cost.
         */
        RAMP_POWER;

        /**
         * Parses a config string ({@code "POWER"} / {@code "LOG"} / {@code "RAMP_POWER"}, case-insensitive, dashes or
         * underscores); anything unrecognised or {@code null} falls back to {@link #POWER}.
         */
        @NotNull
        public static Type fromConfig(String name) {
            if (name == null) {
                return POWER;
            }
            // Example: " ramp-power " normalises to "RAMP_POWER"; inner spaces are not removed.
            String norm = name.trim().toUpperCase(Locale.ROOT).replace('-', '_');
            for (Type t : values()) {
                if (t.name().equals(norm)) {
                    return t;
                }
            }
            return POWER;
        }
    }

    private final Type type;
    private final long base;
    private final double factor;
    private final long rampStart;
    private final long rampSlope;
    private final int maxLevel;

    /**
     * @param type      the curve shape.
     * @param base      {@link Type#POWER} / {@link Type#RAMP_POWER}: the power coefficient; {@link Type#LOG}: its scale.
     * @param factor    the power exponent (used by {@link Type#POWER} and {@link Type#RAMP_POWER}).
     * @param rampStart {@link Type#RAMP_POWER}: the level-1 value of the linear ramp (ignored otherwise).
     * @param rampSlope {@link Type#RAMP_POWER}: how much the linear ramp grows per level (ignored otherwise).
     * @param maxLevel  highest attainable level; clamped to at least 1.
     */
    public LevelCurve(@NotNull Type type, long base, double factor, long rampStart, long rampSlope, int maxLevel) {
        this.type = type;
        this.base = base;
        this.factor = factor;
        this.rampStart = rampStart;
        this.rampSlope = rampSlope;
        // Clamped here, so withMaxLevel(0) yields a curve whose max level is 1.
        this.maxLevel = Math.max(1, maxLevel);
    }

    /**
     * The exp needed to advance from {@code level} to the next level.
     */
    public long expForLevel(int level) {
        // For very large costs, Math.round saturates at Long.MAX_VALUE instead of wrapping around.
        return switch (type) {
            case POWER -> // always 0 for level 0: Math.pow(0, factor) == 0 for factor > 0.
                    power(level);
            case LOG -> // ln(level + 1): defined from level 0 (== 0), strictly increasing after.
                    Math.round(base * Math.log(level + 1.0));
            case RAMP_POWER -> {
                // Example: rampStart 50, rampSlope 20, level 3 gives 90, which beats a power cost
                // of 45. At level 0 the ramp is rampStart - rampSlope.
                long floor = rampStart + rampSlope * (level - 1L);
                yield Math.max(floor, power(level));
            }
        };
    }

    /**
     * {@code base * level^factor} rounded to a long.
     */
    private long power(int level) {
        // Example: base 100, factor 1.5, level 4 gives 100 * 8 = 800.
        return Math.round(base * Math.pow(level, factor));
    }

    /**
     * The highest attainable level.
     */
    public int maxLevel() {
        return maxLevel;
    }

    /**
     * A copy with a different max level, sharing this curve's shape and constants; returns this curve when unchanged.
     */
    @NotNull
    public LevelCurve withMaxLevel(int maxLevel) {
        // Returns the same instance when the max is unchanged, so callers can call this on every
        // use without allocating.
        return maxLevel == this.maxLevel ? this : new LevelCurve(type, base, factor, rampStart, rampSlope, maxLevel);
    }
}
