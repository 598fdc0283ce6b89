/*
 * Checks the pure leveling arithmetic without a server: level-curve costs, exp roll-over with a
 * level cap, whole-level grants, bond-boosted exp and day-based bond decay, each pinned with
 * concrete numbers.
 */
package io.github.lansato.awesomeHorses.leveling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LevelingRulesTest {

    /**
     * Milliseconds in one day, the unit that the decay settings and timestamps use.
     */
    private static final long DAY = 86_400_000L;

    @Test
    void eachCurveShapeCostsWhatItsFormulaSaysAndUnknownNamesFallBackToPower() {
        LevelCurve power = new LevelCurve(LevelCurve.Type.POWER, 100, 1.5, 0, 0, 100);
        // The POWER values fit base × level^exponent rounded: 100 × 2^1.5 ≈ 282.8 gives 283, and
        // 100 × 4^1.5 gives 800.
        assertEquals(100, power.expForLevel(1));
        assertEquals(283, power.expForLevel(2));
        assertEquals(800, power.expForLevel(4));
        LevelCurve log = new LevelCurve(LevelCurve.Type.LOG, 100, 1.5, 0, 0, 100);
        // The LOG values fit 100 × ln(level + 1): ln 2 gives 69.3 → 69, and ln 4 gives 138.6 →
        // 139.
        assertEquals(69, log.expForLevel(1));
        assertEquals(139, log.expForLevel(3));
        LevelCurve ramp = new LevelCurve(LevelCurve.Type.RAMP_POWER, 100, 1.5, 500, 100, 100);
        // RAMP_POWER values fit the larger of 500 + 100 × (level − 1) and 100 × level^1.5: 500 at
        // level 1 and 700 at level 3, then 1118 once the power term overtakes at level 5.
        assertEquals(500, ramp.expForLevel(1));
        assertEquals(700, ramp.expForLevel(3));
        assertEquals(1118, ramp.expForLevel(5));
        // Names are trimmed and dashes accepted; an unknown name falls back to POWER rather than
        // failing.
        assertEquals(LevelCurve.Type.RAMP_POWER, LevelCurve.Type.fromConfig(" ramp-power "));
        assertEquals(LevelCurve.Type.LOG, LevelCurve.Type.fromConfig("log"));
        assertEquals(LevelCurve.Type.POWER, LevelCurve.Type.fromConfig("bogus"));
        // A max level of 0 is raised to 1.
        assertEquals(1, power.withMaxLevel(0).maxLevel());
    }

    @Test
    void expRollsOverLevelsUntilTheCapWhereItIsDroppedAndWholeLevelsAreClamped() {
        LevelCurve curve = new LevelCurve(LevelCurve.Type.POWER, 100, 1.5, 0, 0, 100).withMaxLevel(3);
        assertEquals(new ExpResult(1, 99, 0), LevelingMath.addExp(1, 0, 99, curve));
        // 30 + 87 = 117 pays level 1's 100 and leaves 17 at level 2, one level gained.
        assertEquals(new ExpResult(2, 17, 1), LevelingMath.addExp(1, 30, 87, curve));
        // 430 pays 100 and then 283 to reach the cap of 3; the 47 left over is dropped.
        assertEquals(new ExpResult(3, 0, 2), LevelingMath.addExp(1, 30, 400, curve));
        // A negative gain changes nothing.
        assertEquals(new ExpResult(1, 10, 0), LevelingMath.addExp(1, 10, -50, curve));
        // Five levels from 2 stop at the cap 3 and count as one gained; a level already above the
        // cap stays there with none gained.
        assertEquals(new ExpResult(3, 0, 1), LevelingMath.addLevels(2, 5, curve));
        assertEquals(new ExpResult(5, 0, 0), LevelingMath.addLevels(5, 1, curve));
        // The bond scales exp toward the multiplier in proportion: 10 × (1 + (2 − 1) × 50/100) =
        // 15. A bond of 150 counts as the max of 100, giving 20, and a zero gain still yields at
        // least 1.
        assertEquals(15, LevelingMath.bondBoostedExp(10, 50, 100, 2.0));
        assertEquals(20, LevelingMath.bondBoostedExp(10, 150, 100, 2.0));
        assertEquals(1, LevelingMath.bondBoostedExp(0, 0, 100, 2.0));
    }

    @Test
    void bondDecaysPerDayAfterTheGraceDownToTheFloorButNeverRaisesABond() {
        // Decay is enabled with two days of grace and 3 bond lost per day after that, down to a
        // floor of 20.
        BondDecay.Settings settings = new BondDecay.Settings(true, 2 * DAY, 3.0, 20);
        long now = 100 * DAY;
        // A last-interaction time of 0 means no decay, and exactly at the end of the grace nothing
        // is lost yet.
        assertEquals(50, BondDecay.effectiveBond(50, 0, now, settings));
        assertEquals(50, BondDecay.effectiveBond(50, now - 2 * DAY, now, settings));
        // 1.5 days past the grace at 3 per day removes 4.5, and the bond comes out as 45.
        assertEquals(45, BondDecay.effectiveBond(50, now - 3 * DAY - DAY / 2, now, settings));
        // Decay stops at the floor, a bond already under the floor is kept as it is, and disabled
        // decay leaves the bond untouched.
        assertEquals(20, BondDecay.effectiveBond(50, now - 30 * DAY, now, settings));
        assertEquals(10, BondDecay.effectiveBond(10, now - 30 * DAY, now, settings));
        assertEquals(50, BondDecay.effectiveBond(50, now - 30 * DAY, now, new BondDecay.Settings(false, 2 * DAY, 3.0, 20)));
    }
}
