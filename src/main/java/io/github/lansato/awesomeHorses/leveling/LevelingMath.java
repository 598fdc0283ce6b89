package io.github.lansato.awesomeHorses.leveling;

import org.jetbrains.annotations.NotNull;

/**
 * Pure, Bukkit-free maths for applying experience (or levels) to a level/exp state under a {@link LevelCurve}.
 *
 * <p>
 * {@code exp} is the progress within the current level. While {@code exp >= expForLevel(level)} the cost is subtracted
 * and the level advances. Exp at or past the max level is dropped (clamped to 0).
 *
 * <p>
 * All methods are static and allocate only the returned {@link ExpResult}; they never read or write a {@code Mount}.
 */
public final class LevelingMath {

    private LevelingMath() {
    }

    /**
     * Adds {@code add} exp to the state and rolls over as many levels as the total covers. Once
     * {@code level >= curve.maxLevel()} the returned {@code exp} is forced to 0.
     *
     * @param level the current level.
     * @param exp   the current progress within the level.
     * @param add   the exp to add (negative is clamped to 0).
     * @param curve the leveling curve (its {@linkplain LevelCurve#maxLevel max level} caps the result).
     * @return the new level/exp and how many levels were gained.
     */
    @NotNull
    public static ExpResult addExp(int level, long exp, long add, @NotNull LevelCurve curve) {
        long remaining = exp + Math.max(0, add);
        int lv = level;
        int gained = 0;
        // Advance while below the max and the remaining exp covers the cost of the current level; stop on a
        // non-positive cost.
        while (lv < curve.maxLevel()) {
            long needed = curve.expForLevel(lv);
            // A non-positive cost, such as POWER or LOG at level 0, stops the loop instead of
            // granting levels for free.
            if (needed <= 0 || remaining < needed) {
                break;
            }
            // Example: level 1, exp 30, add 100, with costs 50 then 70. The 130 becomes 80 at
            // level 2, then 10 at level 3, for 2 levels gained.
            remaining -= needed;
            lv++;
            gained++;
        }
        // This also covers a starting level already at or above max, where the loop never runs.
        if (lv >= curve.maxLevel()) {
            remaining = 0; // capped: drop any exp past max, so the bar reads empty at max level
        }
        return new ExpResult(lv, remaining, gained);
    }

    /**
     * Adds {@code add} whole levels: only the level advances, clamped to {@link LevelCurve#maxLevel()} and never below
     * {@code level}. Returned {@code exp} is 0.
     *
     * @param level the current level.
     * @param add   the number of levels to grant (negative clamped to 0).
     * @param curve the leveling curve (caps the result).
     */
    @NotNull
    public static ExpResult addLevels(int level, int add, @NotNull LevelCurve curve) {
        // The outer max keeps a level that already exceeds the curve's max, so that case gains 0
        // instead of dropping.
        int newLevel = Math.max(level, Math.min(curve.maxLevel(), level + Math.max(0, add)));
        return new ExpResult(newLevel, 0, newLevel - level);
    }

    /**
     * Scales {@code exp} linearly by {@code 1.0 + (maxMultiplier-1.0) * bond/maxBond}, so a fully-bonded mount earns
     * {@code maxMultiplier}x the base. The bond is capped at {@code maxBond}.
     *
     * @param exp           the raw exp before boost.
     * @param bond          the mount's current bond.
     * @param maxBond       the bond scale's ceiling.
     * @param maxMultiplier the multiplier at full bond.
     * @return the boosted exp, rounded and never below 1.
     */
    public static long bondBoostedExp(long exp, int bond, int maxBond, double maxMultiplier) {
        // Math.max(1, maxBond) avoids dividing by zero. A negative bond gives a multiplier below
        // 1, but the result is still at least 1. Example: exp 10, bond 50 of 100, multiplier 2.0
        // gives 1.5x, so 15.
        double progress = Math.min(bond, maxBond) / (double) Math.max(1, maxBond);
        double multiplier = 1.0 + (maxMultiplier - 1.0) * progress;
        return Math.max(1L, Math.round(exp * multiplier));
    }
}
