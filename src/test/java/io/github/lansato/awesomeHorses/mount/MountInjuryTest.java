/*
 * Checks that lethal damage to a summoned mount injures it instead of killing it. The entity is
 * removed, the owner is told, and the stored mount carries an injured-until time that blocks
 * summoning. With timed healing the block ends after the configured seconds. Without it the time
 * is Long.MAX_VALUE, and only a revive item used through the management menu brings the mount
 * back, at the item's health fraction. Lethal damage that is cancelled injures nothing.
 */
package io.github.lansato.awesomeHorses.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;

import java.io.File;
import java.util.UUID;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MountInjuryTest {

    @TempDir
    File folder;

    @Test
    void lethalDamageInjuresInsteadOfKillingAndTheInjuryHealsInTime() throws Exception {
        // One second of healing keeps the real wait in this test short.
        StandInRun.writeConfig(folder, "respawn:\n  heal-time-seconds: 1\n");
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            run.run("hold Steve 0", "rightclick Steve air");
            SummonedMount blaze = run.activeMount("Steve");
            // Taken before the hit, so the injured-until time can be bounded from both sides.
            long before = System.currentTimeMillis();
            String out = run.run("lethal #3");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze was injured and needs time to recover."), out);
            assertTrue(blaze.getEntity().isDead());
            assertNull(run.activeMount("Steve"));
            long until = run.stored(blaze.id()).getInjuredUntil();
            // The deadline is the hit time plus 1000 ms, so it lies between the start time plus
            // one second and the current time plus one second.
            assertTrue(until >= before + 1000 && until <= System.currentTimeMillis() + 1000, Long.toString(until));

            out = run.run("rightclick Steve air");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze is injured. Ready in 1s."), out);
            // Real time must pass; the extra 50 ms makes sure the deadline has passed before the
            // next summon.
            Thread.sleep(until - System.currentTimeMillis() + 50);
            out = run.run("rightclick Steve air");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze was summoned."), out);
        }
    }

    @Test
    void withoutTheTimedHealARevivalItemFromOptionsBringsTheCamelBackAtItsFraction() throws Exception {
        // With healing off no deadline is set, and the injury lasts until the mount is revived.
        StandInRun.writeConfig(folder, "respawn:\n  heal-over-time: false\n");
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            // The revive item lands in hotbar 2; the item in hotbar 1 summons the camel.
            run.run("cmd Steve /ah giveitem revive", "hold Steve 1", "rightclick Steve air");
            UUID camel = run.activeMount("Steve").id();
            String out = run.run("lethal #3", "rightclick Steve air");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Kamel was injured and needs a revive item."), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » Kamel is injured and needs a revive item."), out);
            // Long.MAX_VALUE marks an injury that time alone never ends.
            assertEquals(Long.MAX_VALUE, run.stored(camel).getInjuredUntil());

            // Sneaking with the item opens the management menu for the injured camel, and the two
            // menu clicks use the revive item, which leaves slot 2 empty.
            out = run.run("sneak Steve on", "rightclick Steve air", "click Steve 16", "click Steve 5", "close Steve",
                    "sneak Steve off", "rightclick Steve air");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Kamel was revived."), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » Kamel was summoned."), out);
            assertNull(run.server.getPlayerExact("Steve").getInventory().getItem(2));
            LivingEntity entity = run.activeMount("Steve").getEntity();
            // The camel comes back at half its base health, the item's fraction, and the stored
            // fraction is cleared once used.
            assertEquals(0.5 * run.stored(camel).getBaseHealth(), entity.getHealth(), 1e-9);
            assertNull(run.stored(camel).getReviveHealthFraction());
            // lethal damage that another plug-in cancels does not injure it
            run.server.getPluginManager().registerEvent(EntityDamageEvent.class, new Listener() { }, EventPriority.LOWEST,
                    (listener, event) -> ((Cancellable) event).setCancelled(true), run.plugin(), false);
            // Every damage event is cancelled before the plugin sees it, so the lethal hit leaves
            // the same entity active.
            out = run.run("lethal #3");
            assertFalse(out.contains("injured"), out);
            assertEquals(entity, run.activeMount("Steve").getEntity());
        }
    }
}
