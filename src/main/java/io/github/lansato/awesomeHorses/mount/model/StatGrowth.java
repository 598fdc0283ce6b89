package io.github.lansato.awesomeHorses.mount.model;

/**
 * Per-stat growth tuning: one growth fraction for each core stat.
 */
public record StatGrowth(
        double speed,
        double jump,
        double health,
        double regen,
        double acceleration
) {

    /** Default growth fractions. */
    public static final StatGrowth DEFAULT = new StatGrowth(0.04, 0.03, 0.20, 0.004, 0.03);
}
