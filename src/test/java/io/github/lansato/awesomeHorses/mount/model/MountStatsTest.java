/*
 * Checks how MountStats builds the stat sheet at a level from a Mount's base values, a StatGrowth
 * and a rarity multiplier. It also checks that converting speed and jump between raw values and
 * blocks per second or blocks of height works in both directions.
 */
package io.github.lansato.awesomeHorses.mount.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class MountStatsTest {

    /**
     * Growth per step, in the order the assertions read it: speed 0.04 blocks per second, jump
     * 0.03 blocks, health 0.20, regen 0.004 and acceleration 0.03.
     */
    private static final StatGrowth GROWTH = new StatGrowth(0.04, 0.03, 0.20, 0.004, 0.03);

    /**
     * Builds a RARE horse with fixed base values. Only the level varies between calls.
     */
    private static Mount mount(int level) {
        return Mount.builder().id(UUID.randomUUID()).ownerUuid(UUID.randomUUID())
                .type(MountType.HORSE).rarity(Rarity.RARE).level(level)
                .baseSpeed(0.25).baseJump(0.7).baseHealth(30).baseRegen(0.1).baseAcceleration(2)
                .build();
    }

    @Test
    void levelOneIsTheBaseSheet() {
        MountStats stats = MountStats.from(mount(1), GROWTH, 2.0);
        // Level 1 has no growth steps, so even a multiplier of 2 leaves every base value
        // unchanged.
        assertEquals(new MountStats(0.25, 0.7, 30, 0.1, 2), stats);
    }

    @Test
    void eachLevelAboveOneAddsGrowthInDisplayUnitsTimesTheRarityMultiplier() {
        MountStats base = MountStats.from(mount(1), GROWTH, 1.0);
        MountStats stats = MountStats.from(mount(11), GROWTH, 2.0);
        // 10 levels at multiplier 2: 20 growth steps.
        assertEquals(34.0, stats.health(), 1e-9);
        assertEquals(0.18, stats.regen(), 1e-9);
        assertEquals(2.6, stats.acceleration(), 1e-9);
        // effectiveAcceleration gives the same figure without a Mount: from base 2 at level 11
        // with multiplier 2, it is 2 + 20 × 0.03 = 2.6.
        assertEquals(2.6, MountStats.effectiveAcceleration(2, 11, GROWTH, 2.0), 1e-9);
        // Speed and jump grow in blocks per second and blocks, so their gain is compared after
        // conversion: 20 × 0.04 = 0.8 and 20 × 0.03 = 0.6.
        assertEquals(0.8, MountStats.speedInBlocksPerSecond(stats.speed() - base.speed()), 1e-9);
        assertEquals(0.6, MountStats.jumpHeightInBlocks(stats.jump())
                - MountStats.jumpHeightInBlocks(base.jump()), 1e-9);
    }

    @Test
    void unitConversionsAreInverse() {
        assertEquals(10.0, MountStats.speedInBlocksPerSecond(MountStats.speedFromBlocksPerSecond(10.0)), 1e-12);
        double previous = 0;
        // Across this range, height must rise strictly with strength, and jumpStrengthFromHeight
        // must give back the strength to within 1e-9.
        for (double strength = 0.4; strength <= 1.2; strength += 0.1) {
            double height = MountStats.jumpHeightInBlocks(strength);
            assertTrue(height > previous, "height grows with strength");
            assertEquals(strength, MountStats.jumpStrengthFromHeight(height), 1e-9);
            previous = height;
        }
        // A negative height gives a strength of exactly 0.
        assertEquals(0.0, MountStats.jumpStrengthFromHeight(-1), 0.0);
    }
}
