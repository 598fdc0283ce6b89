/*
 * Checks three rules in isolation: when a summoned mount should despawn, how many riders a mount
 * seats, and how base stats are written to entity attributes. The first two call the policy and
 * capacity code directly; only the stat test needs a run, to get a real horse entity.
 */
package io.github.lansato.awesomeHorses.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.mount.model.MountType;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Horse;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MountRulesTest {

    @TempDir
    File folder;

    @Test
    void despawnWhenTooFarOrInAnotherWorldWhileTheOwnerIsOnlineOrWhenIdlePastTheLimit() {
        DespawnPolicy policy = new DespawnPolicy();
        // Distance is compared squared: exactly 64² is within range, and one more is too far.
        assertEquals(DespawnReason.NONE, policy.evaluate(true, true, 64 * 64, 64, 0, 1000));
        assertEquals(DespawnReason.TOO_FAR, policy.evaluate(true, true, 64 * 64 + 1, 64, 0, 1000));
        // Another world counts as too far even at zero distance, ahead of an expired idle time.
        assertEquals(DespawnReason.TOO_FAR, policy.evaluate(true, false, 0, 64, 5000, 1000));
        // A negative max distance turns the distance check off.
        assertEquals(DespawnReason.NONE, policy.evaluate(true, true, 1e9, -1, 0, 1000));
        // With the first flag false, distance and world are ignored and only idle time counts:
        // 1000 ms is still within a 1000 ms limit, and 1001 is not.
        assertEquals(DespawnReason.NONE, policy.evaluate(false, false, Double.MAX_VALUE, 64, 1000, 1000));
        assertEquals(DespawnReason.IDLE, policy.evaluate(false, false, Double.MAX_VALUE, 64, 1001, 1000));
        // An idle limit of 0 turns idle despawn off.
        assertEquals(DespawnReason.NONE, policy.evaluate(true, true, 0, 64, Long.MAX_VALUE, 0));
    }

    @Test
    void aCamelOrADuoSaddleSeatsTwoAndEveryOtherMountOne() {
        // The flag gives a horse the second seat that a camel has without it.
        assertEquals(2, MountCapacity.maxPassengers(MountType.CAMEL, false));
        assertEquals(2, MountCapacity.maxPassengers(MountType.HORSE, true));
        assertEquals(1, MountCapacity.maxPassengers(MountType.MULE, false));
    }

    @Test
    void baseStatsGoOnTheAttributesAndASmallerMaxHealthLowersTheHealth() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            Horse horse = run.server.getWorld().spawn(new Location(run.server.getWorld(), 0, 64, 0), Horse.class, h -> { });
            MountStatApplier applier = new MountStatApplier();
            // From the asserts, the first three MountStats arguments are speed, jump and max
            // health.
            applier.applyBase(horse, new MountStats(0.3, 0.9, 40, 0.1, 4));
            horse.setHealth(40);
            // The second apply lowers max health to 30, and the current 40 HP drops with it; a
            // jump of 0 leaves the earlier 0.9 in place.
            applier.applyBase(horse, new MountStats(0.25, 0, 30, 0.1, 4));
            assertEquals(30, horse.getAttribute(Attribute.MAX_HEALTH).getBaseValue());
            assertEquals(30, horse.getHealth());
            assertEquals(0.25, horse.getAttribute(Attribute.MOVEMENT_SPEED).getBaseValue());
            assertEquals(0.9, horse.getAttribute(Attribute.JUMP_STRENGTH).getBaseValue());
            // Raising max health to 35 does not raise current health.
            applier.applyBase(horse, new MountStats(0.25, 0.9, 35, 0.1, 4));
            assertEquals(30, horse.getHealth());
        }
    }
}
