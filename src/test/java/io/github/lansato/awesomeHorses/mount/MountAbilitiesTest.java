/*
 * Checks mount abilities through scripted runs. Feeding items and hits from the saddle give exp
 * that passes through MountExpGainEvent, and level-ups reach listeners, chat and the horse item.
 * Fire immunity comes from the template or an equipped item, and a glider item grants one mid-air
 * leap. The tests register their own listeners on the run's plugin manager, so an event's recorded
 * amount is the one after a listener changed it. The first two tests start from TWO_MOUNT_ITEMS,
 * with the horse Blaze in hotbar 0 and the camel in hotbar 1.
 */
package io.github.lansato.awesomeHorses.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.api.event.MountExpGainEvent;
import io.github.lansato.awesomeHorses.api.event.MountLevelUpEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MountAbilitiesTest {

    @TempDir
    File folder;

    /** Hotbar 2-4: sugar (50 exp), star (1 level), melon (10 HP). */
    @Test
    void feedingAndCombatGiveExpThroughTheGainEventAndLevelUpsTellTheOwnerAndRefreshTheItem() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            List<String> events = new ArrayList<>();
            run.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                void on(MountExpGainEvent e) {
                    // Doubling here shows that the plugin credits the amount listeners leave on
                    // the event.
                    e.setAmount(e.getAmount() * 2);
                    events.add("exp " + e.getAmount());
                }

                @EventHandler
                void on(MountLevelUpEvent e) {
                    events.add("level " + e.getPreviousLevel() + "->" + e.getNewLevel());
                }
            }, run.plugin());
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            // The two treats stack in hotbar 2, so the level item takes 3 and the heal item 4.
            run.run("cmd Steve /ah giveitem exp_treat", "cmd Steve /ah giveitem exp_treat", "cmd Steve /ah giveitem level_up", "cmd Steve /ah giveitem heal",
                    "hold Steve 0", "rightclick Steve air");
            SummonedMount blaze = run.activeMount("Steve");
            // The first heal is refused because the mount is at full health. After 4 damage the
            // second heal succeeds, and health ends exactly at max, as the last assert shows.
            String out = run.run("hold Steve 4", "rightclick Steve entity #3", "damage #3 4", "rightclick Steve entity #3");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze is already at full health."), out);
            assertTrue(out.matches("(?s).*\\[to Steve\\] AwesomeHorses » Blaze was healed by [0-9.]+ HP\\..*"), out);
            assertEquals(blaze.getEntity().getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue(), blaze.getEntity().getHealth(), 1e-9);

            out = run.run("hold Steve 2", "rightclick Steve entity #3");
            // the host fires the click once more for the off hand: the treat left in the main hand stays
            run.server.getPluginManager().callEvent(new PlayerInteractEntityEvent(run.server.getPlayerExact("Steve"),
                    blaze.getEntity(), EquipmentSlot.OFF_HAND));
            // The off-hand event must not feed a second treat: the event list holds a single "exp
            // 100", which takes level 1 to 2. The level item then adds level 3 without any exp
            // event.
            out += run.run("hold Steve 3", "rightclick Steve entity #3");
            // The chat line names the treat's 50, while the listener's doubled 100 is what was
            // credited.
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze gained 50 EXP."), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze reached level 2!"), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze reached level 3!"), out);
            assertEquals(List.of("exp 100", "level 1->2", "level 2->3"), events);
            // The refreshed horse item shows the new level with 0 exp toward the next level's
            // cost.
            assertTrue(run.run("inv Steve").contains("Level: 3 EXP: 0/520"), run::output);
            // The level is persisted, not only held on the summoned mount.
            assertEquals(3, run.stored(blaze.id()).getLevel());

            // a hit counts only from the saddle: 5 exp per hit, doubled by the listener
            run.run("hold Steve 8", "damage Alex 1 by Steve", "rightclick Steve entity #3", "damage Alex 1 by Steve");
            assertEquals(10, blaze.getMount().getExp());
            // a hit that another plug-in cancels credits nothing
            run.server.getPluginManager().registerEvent(EntityDamageEvent.class, new Listener() { }, EventPriority.LOWEST,
                    (listener, event) -> ((Cancellable) event).setCancelled(true), run.plugin(), false);
            // The cancelling listener runs at LOWEST, before the plugin's handlers, so this hit
            // reaches them already cancelled and exp stays 10.
            run.run("damage Alex 1 by Steve");
            assertEquals(10, blaze.getMount().getExp());
        }
    }

    @Test
    void fireImmunityComesFromTheTemplateOrAFireImmuneItem() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            run.run("cmd Steve /ah giveitem horse_armor", "hold Steve 0", "rightclick Steve air");
            // Without armor the summoned horse burns.
            assertTrue(run.run("fire #3").contains("is burning"));
            // Sneaking and right-clicking the mount opens its management menu, where the
            // shift-click equips the armor item.
            run.run("hold Steve 8", "sneak Steve on", "rightclick Steve entity #3", "click Steve 56 shift", "close Steve");
            assertTrue(run.run("fire #3").contains("does not burn"));
            // Quitting removes the summoned horse, so the skeleton horse can be summoned under the
            // one-at-a-time cap. Its item lands in hotbar 2, freed when the armor was equipped,
            // and it resists fire by its template alone.
            run.run("quit Steve", "join Steve", "cmd Alex /ah give skeleton_horse Steve", "cmd Steve /ah", "click Steve 0 shift",
                    "close Steve", "sneak Steve off", "hold Steve 2", "rightclick Steve air");
            assertTrue(run.run("fire #3").contains("Skeleton Horse does not burn"), run::output);
        }
    }

    @Test
    void aDoubleJumpGliderLeapsOncePerAirborneStretch() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // The level-10 horse lands in hotbar 0 and the glider in 1; the menu shift-click
            // equips the glider before Steve mounts.
            run.run("join Alex op", "join Steve awesomehorses.admin.giveitem", "cmd Alex /ah give horse Steve --level 10",
                    "cmd Steve /ah", "click Steve 0 shift", "close Steve", "cmd Steve /ah giveitem glider", "hold Steve 0",
                    "rightclick Steve air", "hold Steve 8", "sneak Steve on", "rightclick Steve entity #3", "click Steve 55 shift",
                    "close Steve", "sneak Steve off", "rightclick Steve entity #3");
            SummonedMount horse = run.activeMount("Steve");
            // A jump on the ground gives no leap.
            assertFalse(run.run("jump Steve", "stats #3").contains("levitation"));
            run.run("move Steve 0.5 70 0.5");
            // At y 70 the rider is airborne, so the jump grants levitation for 6 ticks plus slow
            // falling.
            String stats = run.run("jump Steve", "stats #3");
            // The amplifier follows jump strength, round(strength / 0.05) − 1, so a strength of
            // 0.7 gives 14 − 1 = 13.
            int amplifier = (int) Math.round(((org.bukkit.entity.AbstractHorse) horse.getEntity()).getJumpStrength() / 0.05) - 1;
            assertTrue(stats.contains("effect levitation " + amplifier + " for 6 ticks"), stats);
            assertTrue(stats.contains("effect slow_falling 0"), stats);
            assertTrue(horse.isDoubleJumpUsed());
            // Back on the ground the used flag resets, which allows one leap in the next airborne
            // stretch.
            run.run("move Steve 0.5 64 0.5");
            assertFalse(horse.isDoubleJumpUsed());
        }
    }
}
