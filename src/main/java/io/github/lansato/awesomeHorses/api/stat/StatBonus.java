package io.github.lansato.awesomeHorses.api.stat;

import org.jetbrains.annotations.NotNull;

/**
 * A bundle of stat bonuses a source contributes to a mount. Also usable as a
 * running total when summing many sources.
 *
 * @param speed        bonus to movement speed.
 * @param jump         bonus to jump strength.
 * @param health       bonus to max health.
 * @param armor        bonus to armor.
 * @param acceleration bonus to acceleration.
 */
public record StatBonus(double speed, double jump, double health, double armor, double acceleration) {

    /** Empty bonus, the additive identity. */
    public static final StatBonus ZERO = new StatBonus(0.0, 0.0, 0.0, 0.0, 0.0);

    /** Returns the sum of this bonus and {@code other}. */
    public @NotNull StatBonus plus(@NotNull StatBonus other) {
        // Adds field by field, e.g. (0.5, 0, 2, 0, 0) plus (0.25, 0.5, 0, 1, 0) gives (0.75, 0.5,
        // 2, 1, 0).
        return new StatBonus(
                this.speed + other.speed,
                this.jump + other.jump,
                this.health + other.health,
                this.armor + other.armor,
                this.acceleration + other.acceleration);
    }

    /** Whether every stat is zero. */
    public boolean isZero() {
        // Exact comparison: -0.0 counts as zero, but sums that leave a tiny floating residue do
        // not.
        return speed == 0.0 && jump == 0.0 && health == 0.0 && armor == 0.0 && acceleration == 0.0;
    }
}
