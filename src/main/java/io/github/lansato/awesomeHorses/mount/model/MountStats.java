package io.github.lansato.awesomeHorses.mount.model;

import org.jetbrains.annotations.NotNull;

/**
 * A mount's levelled base stats, before items and stat contributors, in internal units:
 * {@code speed} in blocks/tick (the movement-speed attribute), {@code jump} as jump strength,
 * {@code health} in HP, {@code regen} in HP/s and {@code acceleration} in blocks/s².
 *
 * <p>Growth is added once per level above 1, in display units: {@link StatGrowth#speed()} in
 * blocks/s, {@link StatGrowth#jump()} in blocks of jump height, the others in their own unit, each
 * scaled by the rarity's growth multiplier. Level 1 is the base sheet itself.</p>
 */
public record MountStats(
        double speed,
        double jump,
        double health,
        double regen,
        double acceleration
) {

    private static final double TICKS_PER_SECOND = 20.0;
    /** Vertical velocity lost to gravity each tick, before drag. */
    private static final double GRAVITY = 0.08;
    /** Vertical velocity kept each tick after gravity. */
    private static final double DRAG = 0.98;

    /** The levelled sheet of {@code mount} at its current level. */
    public static @NotNull MountStats from(@NotNull Mount mount, @NotNull StatGrowth growth,
                                           double rarityGrowthMultiplier) {
        double steps = levelSteps(mount.getLevel()) * rarityGrowthMultiplier;
        double jump = steps == 0.0 ? mount.getBaseJump()
                : jumpStrengthFromHeight(jumpHeightInBlocks(mount.getBaseJump()) + growth.jump() * steps);
        return new MountStats(
                mount.getBaseSpeed() + speedFromBlocksPerSecond(growth.speed() * steps),
                jump,
                mount.getBaseHealth() + growth.health() * steps,
                mount.getBaseRegen() + growth.regen() * steps,
                effectiveAcceleration(mount.getBaseAcceleration(), mount.getLevel(), growth, rarityGrowthMultiplier));
    }

    /** The levelled acceleration in blocks/s², the same value {@link #from} gives. */
    public static double effectiveAcceleration(double baseAcceleration, int level, @NotNull StatGrowth growth,
                                               double rarityGrowthMultiplier) {
        return baseAcceleration + growth.acceleration() * levelSteps(level) * rarityGrowthMultiplier;
    }

    private static int levelSteps(int level) {
        return Math.max(0, level - 1);
    }

    /** Movement-speed attribute (blocks/tick) to blocks per second. */
    public static double speedInBlocksPerSecond(double attributeSpeed) {
        return attributeSpeed * TICKS_PER_SECOND;
    }

    /** Blocks per second to the movement-speed attribute (blocks/tick). */
    public static double speedFromBlocksPerSecond(double blocksPerSecond) {
        return blocksPerSecond / TICKS_PER_SECOND;
    }

    /**
     * The height a jump of this strength reaches: the strength is the upward velocity of the first
     * tick, and each tick gravity and drag take their share until the velocity runs out.
     */
    public static double jumpHeightInBlocks(double jumpStrength) {
        double height = 0.0;
        for (double velocity = jumpStrength; velocity > 0.0; velocity = (velocity - GRAVITY) * DRAG) {
            height += velocity;
        }
        return height;
    }

    /** The jump strength that reaches {@code heightBlocks}; 0 for a height of 0 or less. */
    public static double jumpStrengthFromHeight(double heightBlocks) {
        if (heightBlocks <= 0.0) return 0.0;
        double low = 0.0;
        double high = 1.0;
        while (jumpHeightInBlocks(high) < heightBlocks) {
            high *= 2.0;
        }
        // The height grows strictly with the strength, so halving the range converges on it.
        for (int i = 0; i < 64; i++) {
            double middle = (low + high) / 2.0;
            if (jumpHeightInBlocks(middle) < heightBlocks) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return (low + high) / 2.0;
    }
}
