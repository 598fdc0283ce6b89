/*
 * Checks summoning and riding end to end. A horse item summons its stored mount with matching
 * attributes, coat, name and tame owner, firing MountSummonEvent and then MountSpawnEvent.
 * Sneaking with the item opens management instead of summoning. Riding is limited to the owner and
 * trusted players and to the mount's seats, and a saddle rule can be enforced. TWO_MOUNT_ITEMS is
 * shared with the other mount tests as their common start.
 */
package io.github.lansato.awesomeHorses.mount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.api.event.MountSpawnEvent;
import io.github.lansato.awesomeHorses.api.event.MountSummonEvent;
import io.github.lansato.awesomeHorses.gui.MountManagementHolder;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.persistence.Database;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MountSummonRideTest {

    @TempDir
    File folder;

    /** Lines that give Steve a horse named Blaze (hotbar 0) and a camel (hotbar 1) as items. */
    public static final String[] TWO_MOUNT_ITEMS = {"join Alex op", "join Steve awesomehorses.admin.giveitem",
            "cmd Alex /ah give horse Steve --name Blaze", "cmd Steve /ah", "click Steve 0 shift",
            "cmd Alex /ah give camel Steve", "cmd Steve /ah", "click Steve 0 shift", "close Steve"};

    @Test
    void theHorseItemSummonsWithStatsCoatAndNameFiresBothEventsAndSneakingOpensManagement() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            List<Object> events = new ArrayList<>();
            run.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                void on(MountSummonEvent e) {
                    events.add("summon " + e.getMount().getType());
                }

                @EventHandler
                void on(MountSpawnEvent e) {
                    // The first interface of the entity's class gives the type name, such as Horse
                    // or Camel.
                    events.add("spawn " + e.getEntity().getClass().getInterfaces()[0].getSimpleName());
                }
            }, run.plugin());
            run.run(TWO_MOUNT_ITEMS);
            // The camel attempt is refused while Blaze is out.
            String out = run.run("hold Steve 0", "rightclick Steve air", "hold Steve 1", "rightclick Steve air");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Blaze was summoned."), out);
            // the default cap is one summon at a time
            assertTrue(out.contains("[to Steve] AwesomeHorses » You can only have 1 mounts summoned at once."), out);

            // The mount is looked up in the database by owner and display name, then matched to
            // its live summon by id.
            Database db = run.database();
            Mount stored = db.mounts().findByOwner(run.server.getPlayerExact("Steve").getUniqueId()).stream()
                    .filter(m -> "Blaze".equals(m.getDisplayName())).findFirst().orElseThrow();
            SummonedMount blaze = run.plugin().services().get(MountService.class).summoned(stored.getId());
            Horse horse = assertInstanceOf(Horse.class, blaze.getEntity());
            // Each base stat sits on the attribute's base value, and the horse starts at full
            // health.
            assertEquals(stored.getBaseHealth(), horse.getAttribute(Attribute.MAX_HEALTH).getBaseValue(), 1e-9);
            assertEquals(stored.getBaseSpeed(), horse.getAttribute(Attribute.MOVEMENT_SPEED).getBaseValue(), 1e-9);
            assertEquals(stored.getBaseJump(), horse.getAttribute(Attribute.JUMP_STRENGTH).getBaseValue(), 1e-9);
            assertEquals(stored.getBaseHealth(), horse.getHealth(), 1e-9);
            assertEquals(stored.getCoatColor(), horse.getColor().name());
            assertTrue(horse.isTamed() && horse.getOwner().getName().equals("Steve"));
            assertTrue(run.run("entities").contains("name='Blaze'"));
            // The summon event comes before the spawn event, once each.
            assertEquals(List.of("summon HORSE", "spawn Horse"), events);

            // Sneaking turns the same right-click into opening the management menu.
            run.run("sneak Steve on", "hold Steve 0", "rightclick Steve air");
            assertInstanceOf(MountManagementHolder.class,
                    run.server.getPlayerExact("Steve").getOpenInventory().getTopInventory().getHolder(), run::output);

            // the camel, once Blaze is away
            run.run("close Steve", "sneak Steve off", "quit Steve", "join Steve", "hold Steve 1", "rightclick Steve air");
            LivingEntity camel = run.activeMount("Steve").getEntity();
            assertInstanceOf(Camel.class, camel);
            assertEquals(List.of("summon HORSE", "spawn Horse", "summon CAMEL", "spawn Camel"), events);
        }
    }

    @Test
    void ownerAndTrustedRideTheSecondSeatFollowsSaddleOrCamelAndTheSaddleRuleHolds() throws Exception {
        // Written before the run starts, so the saddle rule is on from load.
        StandInRun.writeConfig(folder, "equipment:\n  require-saddle-to-ride: true\n");
        try (StandInRun run = new StandInRun(folder)) {
            run.run(TWO_MOUNT_ITEMS);
            // With Bob and Eve joined, the mount is addressed as #5 instead of #3; the saddle item
            // lands in hotbar 2.
            run.run("join Bob", "join Eve", "cmd Steve /ah giveitem saddle", "hold Steve 0", "rightclick Steve air");
            Database db = run.database();
            MountService service = run.plugin().services().get(MountService.class);
            SummonedMount blaze = service.activeMount(run.server.getPlayerExact("Steve").getUniqueId());
            db.trusts().add(blaze.id(), run.server.getPlayerExact("Alex").getUniqueId());
            db.trusts().add(blaze.id(), run.server.getPlayerExact("Eve").getUniqueId());
            // Trusts are written straight to the database, so the service is handed the new
            // trusted set before anyone rides.
            service.updateTrusted(blaze.id(), db.trusts().getTrusted(blaze.id()));

            String out = run.run("hold Steve 8", "rightclick Steve entity #5");
            // Without a saddle even the owner is refused.
            assertTrue(out.contains("[to Steve] AwesomeHorses » This mount needs a saddle."), out);
            // The shift-click in the management menu equips the saddle.
            run.run("sneak Steve on", "rightclick Steve entity #5", "click Steve 56 shift", "close Steve", "sneak Steve off");
            // The saddle gives Blaze a second seat: the owner and trusted Alex ride, trusted Eve
            // finds it full, and untrusted Bob is refused.
            out = run.run("rightclick Steve entity #5", "rightclick Alex entity #5", "rightclick Eve entity #5", "rightclick Bob entity #5");
            assertTrue(out.contains("[to Eve] AwesomeHorses » This mount is full."), out);
            assertTrue(out.contains("[to Bob] AwesomeHorses » You may not ride this mount."), out);
            // Passenger order follows the order of mounting.
            assertEquals(List.of("Steve", "Alex"), blaze.getEntity().getPassengers().stream().map(e -> e.getName()).toList());
            // the ridden mount's own inventory opens the management menu instead
            run.run("openmount Steve");
            assertInstanceOf(MountManagementHolder.class,
                    run.server.getPlayerExact("Steve").getOpenInventory().getTopInventory().getHolder(), run::output);
        }
    }
}
