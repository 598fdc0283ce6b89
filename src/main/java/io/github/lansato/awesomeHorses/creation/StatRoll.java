package io.github.lansato.awesomeHorses.creation;

import java.util.function.DoubleUnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * A template stat — either a constant or a randomized range. Stats are stored internally in
 * normalized units (blocks/tick, jump strength); use {@link #map} with a {@code toInternal}
 * converter to turn a config-file value into one.
 */
public final class StatRoll {

    private final boolean fixed;
    private final double fixedValue;
    private final double min;
    private final double max;
    private final StatDistribution distribution;

    private StatRoll(boolean fixed, double fixedValue, double min, double max, StatDistribution distribution) {
        this.fixed = fixed;
        this.fixedValue = fixedValue;
        this.min = min;
        this.max = max;
        this.distribution = distribution;
    }

    /** A constant stat value. */
    @NotNull
    public static StatRoll fixed(double value) {
        // min and max both hold the constant, so min()/max() still read sensibly for a fixed stat.
        // Its distribution is never used.
        return new StatRoll(true, value, value, value, StatDistribution.UNIFORM);
    }

    /** A randomized stat rolled from {@code [min, max]} with the given shape. */
    @NotNull
    public static StatRoll range(double min, double max, @NotNull StatDistribution distribution) {
        // Reversed bounds are swapped: range(5, 2, ...) stores [2, 5].
        return new StatRoll(false, 0, Math.min(min, max), Math.max(min, max), distribution);
    }

    /**
     * Parses a config token into a stat: a single number is {@link #fixed fixed}, a {@code "min:max"}
     * string is a uniform {@link #range range}. Values are left in the config's own unit (use
     * {@link #map} to convert).
     */
    @NotNull
    public static StatRoll parse(@NotNull String token) {
        // Only the first colon splits, so "1.5:3" is a range from 1.5 to 3 and "2" is fixed. A
        // non-number throws NumberFormatException.
        int colon = token.indexOf(':');
        if (colon >= 0) {
            double min = Double.parseDouble(token.substring(0, colon).trim());
            double max = Double.parseDouble(token.substring(colon + 1).trim());
            return range(min, max, StatDistribution.UNIFORM);
        }
        return fixed(Double.parseDouble(token.trim()));
    }

    /**
     * Returns a copy with every value passed through {@code toInternal} — how a config-file stat in
     * its own unit becomes internal. A {@link #fixed fixed} stat converts its constant; a
     * {@link #range range} converts both bounds and keeps its {@link #distribution distribution}.
     */
    @NotNull
    public StatRoll map(@NotNull DoubleUnaryOperator toInternal) {
        // The range branch goes back through range(), so a decreasing converter still ends with
        // min <= max.
        return fixed ? fixed(toInternal.applyAsDouble(fixedValue))
                     : range(toInternal.applyAsDouble(min), toInternal.applyAsDouble(max), distribution);
    }

    public boolean isFixed() { return fixed; }
    public double fixedValue() { return fixedValue; }
    public double min() { return min; }
    public double max() { return max; }
    public @NotNull StatDistribution distribution() { return distribution; }
}
