package io.github.lansato.awesomeHorses.creation;

import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.NotNull;

/**
 * Pure stat-roll engine driven by a caller-supplied {@link Random}. Everything is config-driven via
 * {@link StatRoll} (a stat) and the rarity weights map — no per-stat logic lives here.
 */
public final class StatRoller {

    private final Random random;

    public StatRoller(@NotNull Random random) {
        this.random = random;
    }

    /**
     * Rolls one stat: a fixed stat returns its value (no RNG consumed); a range samples its
     * distribution across {@code [min, max]}.
     */
    public double roll(@NotNull StatRoll stat, @NotNull Rarity rarity) {
        // A fixed stat returns before touching the Random, so it uses no draw.
        if (stat.isFixed()) return stat.fixedValue();
        // Every branch yields a fraction in [0, 1]. With sigma 0.15, a Gaussian draw passes a
        // bound only beyond about 3.3 sigma, and those rare draws land exactly on min or max.
        double fraction = switch (stat.distribution()) {
            case UNIFORM -> random.nextDouble();
            // Bell centred mid-range; clamped so it never escapes the bounds.
            case GAUSSIAN -> clamp01(0.5 + random.nextGaussian() * 0.15);
            // Higher rarity skews the roll toward the max end.
            case RARITY_BIASED -> Math.pow(random.nextDouble(), 1.0 / (1.0 + rarityWeight(rarity)));
        };
        // Linear interpolation: min 0.2, max 0.3 and fraction 0.5 give 0.25.
        return stat.min() + fraction * (stat.max() - stat.min());
    }

    /**
     * Picks a rarity from a weighted map using the same RNG as stat rolls. Zero/negative weights
     * contribute nothing; an all-zero map falls back to {@link Rarity#COMMON}.
     */
    @NotNull
    public Rarity rollRarity(@NotNull Map<Rarity, Integer> weights) {
        int total = 0;
        for (int weight : weights.values()) {
            if (weight > 0) total += weight;
        }
        if (total <= 0) return Rarity.COMMON;

        // With COMMON 70, RARE 25 and EPIC 5 the total is 100. Picks 0–69 give COMMON, 70–94 RARE
        // and 95–99 EPIC. The bands follow the map's iteration order.
        int pick = random.nextInt(total);
        int cumulative = 0;
        for (Map.Entry<Rarity, Integer> entry : weights.entrySet()) {
            if (entry.getValue() <= 0) continue;
            cumulative += entry.getValue();
            if (pick < cumulative) return entry.getKey();
        }
        return Rarity.COMMON;
    }

    /**
     * The exponent is 1/(1+w). COMMON keeps a uniform draw, while LEGENDARY uses u^(1/3), turning
     * u = 0.125 into 0.5.
     */
    private static double rarityWeight(Rarity rarity) {
        return switch (rarity) {
            case COMMON -> 0.0;
            case RARE -> 0.5;
            case EPIC -> 1.0;
            case LEGENDARY -> 2.0;
        };
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }
}
