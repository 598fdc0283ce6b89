package io.github.lansato.awesomeHorses.leveling;

import org.jetbrains.annotations.NotNull;

/**
 * Pure bond-decay-while-idle math: the bond a mount actually shows after it has been left unridden.
 *
 * <p>The decay is computed lazily from {@code lastRidden} on read (no scheduled job).
 *
 * <p>Stateless and side-effect-free; the caller supplies the stored bond and timestamps plus the settings.
 */
public final class BondDecay {

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    private BondDecay() {
    }

    /**
     * The decay settings, immutable so callers pass one object.
     *
     * @param enabled     master switch; {@code false} disables decay entirely (effective == stored).
     * @param graceMillis how long after the last ride before decay begins.
     * @param perDay      bond points lost per day once past the grace window.
     * @param floor       the lowest bond decay can push a mount down to.
     */
    public record Settings(boolean enabled, long graceMillis, double perDay, int floor) {
    }

    /**
     * The bond value to show now: {@code storedBond} minus {@code perDay} for each (fractional) day idle beyond the grace
     * window, floored to a whole number and clamped to {@code [floor, storedBond]}.
     *
     * <p>Returns {@code storedBond} unchanged when decay is disabled, there is no ride baseline yet
     * ({@code lastRidden <= 0}), or still inside the grace window.
     *
     * @param storedBond the persisted bond value on the mount.
     * @param lastRidden epoch millis of the last ride (the decay baseline); {@code <= 0} == no baseline, no decay.
     * @param now        the current epoch millis.
     */
    public static int effectiveBond(int storedBond, long lastRidden, long now, @NotNull Settings settings) {
        if (!settings.enabled() || lastRidden <= 0) {
            return storedBond;
        }
        // Grace is measured from lastRidden. A now earlier than lastRidden also ends up here and
        // shows the stored bond.
        long idleBeyondGrace = now - lastRidden - settings.graceMillis();
        if (idleBeyondGrace <= 0) {
            return storedBond;
        }

        double daysIdle = idleBeyondGrace / (double) MILLIS_PER_DAY;
        // This is the decayed bond itself. Example: stored 50, perDay 2, 3.5 days past grace gives
        // floor(50 - 7) = 43.
        int decayedBond = (int) Math.floor(storedBond - settings.perDay() * daysIdle);
        // The floor never lifts a mount above its stored bond: floor 60 with stored 50 gives 50. A
        // negative perDay cannot raise it either.
        return Math.min(storedBond, Math.max(settings.floor(), decayedBond));
    }
}
