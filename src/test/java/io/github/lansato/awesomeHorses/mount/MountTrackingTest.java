/*
 * Checks what happens over time to summoned mounts: regeneration, speed ramp-up, and exp, level
 * and bond earned per block ridden. It also checks following the owner, and despawning on quit, on
 * dismount, by distance, by idle time, or as an orphan on chunk load. Movement is driven by move
 * lines in the run, and time by tick lines, or by real sleeps where a rule counts wall-clock
 * seconds.
 */
package io.github.lansato.awesomeHorses.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MountTrackingTest {

    @TempDir
    File folder;

    @Test
    void aRiddenSaddledMountRegeneratesRampsUpAndEarnsExpAndBondByTheBlock() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            // The saddle is equipped through the management menu, and the 5 damage leaves room for
            // regeneration to show.
            run.run("cmd Steve /ah giveitem saddle", "hold Steve 0", "rightclick Steve air", "hold Steve 8",
                    "sneak Steve on", "rightclick Steve entity #3", "click Steve 56 shift", "close Steve", "sneak Steve off", "damage #3 5");
            SummonedMount blaze = run.activeMount("Steve");
            LivingEntity horse = blaze.getEntity();
            double hurt = horse.getHealth();
            // Twenty ticks are one second.
            run.run("tick 20");
            // template regen 0.05 HP/s plus the saddle's 0.05
            assertEquals(hurt + 0.1, horse.getHealth(), 1e-6);

            List<String> ride = new ArrayList<>(List.of("rightclick Steve entity #3"));
            // in steps of 5 blocks, one tick each: enough ticks to reach full speed at any rolled acceleration and speed
            for (int x = 5; x <= 210; x += 5) {
                // Forty-two moves of 5 blocks each add up to the 210 blocks walked.
                ride.add("move Steve " + (x + 0.5) + " 64 0.5");
            }
            String out = run.run(ride.toArray(String[]::new));
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze reached level 2!"), out);
            Mount mount = blaze.getMount();
            // The ride alone earned level 2, with 110 exp carried over and one bond point.
            assertEquals(210, mount.getBlocksWalked());
            assertEquals(1, mount.getBond());
            assertEquals(2, mount.getLevel());
            assertEquals(110, mount.getExp());
            // moving ramped the speed up to full; standing lets it fall back, with a scaling modifier
            assertEquals(1.0, blaze.getSpeedFraction(), 1e-9);
            // Five ticks without movement let the fraction fall, but not yet below 0.35.
            run.run("tick 5");
            double fraction = blaze.getSpeedFraction();
            assertTrue(fraction < 1.0 && fraction > 0.35, Double.toString(fraction));
            // Exactly one accel_ramp modifier scales speed by fraction − 1, so a fraction of 0.8
            // is applied as −0.2.
            assertEquals(List.of(fraction - 1), horse.getAttribute(Attribute.MOVEMENT_SPEED).getModifiers().stream()
                    .filter(m -> m.getKey().getKey().equals("accel_ramp")).map(AttributeModifier::getAmount).toList());
            // The stored row holds the new level, not only the live mount.
            Mount stored = run.stored(blaze.id());
            assertEquals(2, stored.getLevel());
        }
    }

    @Test
    void aRiderlessMountFollowsItsOwnerAndDespawnsWhenTheOwnerQuits() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            // At 15 blocks away, the riderless horse is pushed toward Steve at 0.14 along x.
            run.run("hold Steve 0", "rightclick Steve air", "move Steve 15.5 64 0.5");
            LivingEntity horse = run.activeMount("Steve").getEntity();
            assertEquals(0.14, horse.getVelocity().getX(), 1e-9);
            // At 45 blocks away it is moved straight to Steve's x.
            run.run("move Steve 45.5 64 0.5");
            assertEquals(45.5, horse.getLocation().getX(), 1e-9);
            UUID id = run.activeMount("Steve").id();
            // Quitting kills the entity and drops it from the service's summoned mounts.
            run.run("quit Steve");
            assertTrue(horse.isDead());
            assertNull(run.plugin().services().get(MountService.class).summoned(id));
        }
    }

    @Test
    void dismountDistanceAndIdleDespawnAsConfiguredAndOrphansGoOnChunkLoad() throws Exception {
        // Wandering is off and dismounting sends the mount back; max-distance 20 and a 1-second
        // idle limit trigger the other despawns.
        StandInRun.writeConfig(folder, "mounts:\n  allow-wander: false\n  return-on-dismount: true\ndespawn:\n  max-distance: 20\n  idle-seconds: 1\n");
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            // Dismounting despawns Blaze at once.
            run.run("hold Steve 0", "rightclick Steve air", "hold Steve 8", "rightclick Steve entity #3", "dismount Steve");
            assertNull(run.activeMount("Steve"));
            // Moving 25 blocks away, past the 20 allowed, despawns the camel.
            run.run("hold Steve 1", "rightclick Steve air", "move Steve 25.5 64 0.5");
            assertNull(run.activeMount("Steve"));
            run.run("hold Steve 0", "rightclick Steve air");
            LivingEntity horse = run.activeMount("Steve").getEntity();
            // Idle time is wall-clock, so the test sleeps past the 1-second limit before one tick
            // runs the check.
            Thread.sleep(1100);
            run.run("tick");
            assertTrue(horse.isDead());

            Location at = new Location(run.server.getWorld(), 3, 64, 3);
            // The orphan carries a mount-id tag for a random id with no stored mount, while the
            // feral horse has no tag.
            Horse orphan = run.server.getWorld().spawn(at, Horse.class, h -> h.getPersistentDataContainer()
                    .set(new MountKeys(run.plugin()).mountId(), PersistentDataType.STRING, UUID.randomUUID().toString()));
            Horse feral = run.server.getWorld().spawn(at, Horse.class, h -> { });
            // Loading chunk 0,0, which holds both horses at x 3 z 3, removes only the tagged
            // orphan.
            run.run("loadchunk 0 0");
            assertTrue(orphan.isDead());
            assertFalse(feral.isDead());
        }
    }
}
