package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.api.event.MountTrustEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrustMenuTest {

    @TempDir
    File folder;

    /** Collects the trust events fired while a run goes on. */
    static List<MountTrustEvent> trustEvents(StandInRun run) {
        List<MountTrustEvent> events = new ArrayList<>();
        run.server.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void on(MountTrustEvent event) {
                events.add(event);
            }
        }, run.plugin());
        return events;
    }

    @Test
    void clickingAHeadRemovesTheTrustAndEjectsThatRider() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "join Bob", "cmd Alex /ah give horse Steve 1 --name Ace");
            UUID mountId = run.database().mounts().findByOwner(run.id("Steve")).get(0).getId();
            // Options (right-click), then trust menu (2), then add (49), then the player's name
            // typed in chat. This is done once for Alex and once for Bob. The stall is then
            // reopened to summon Ace, and Alex right-clicks entity #4 to mount it as a trusted
            // rider.
            run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 2", "click Steve 49", "chat Steve Alex",
                    "click Steve 49", "chat Steve Bob", "close Steve", "cmd Steve /ah", "click Steve 0", "rightclick Alex entity #4");
            // The precondition for the eject check: Alex is riding before the trust is removed.
            assertTrue(run.run("entities").contains("riders=[Alex]"));
            List<MountTrustEvent> events = trustEvents(run);

            // Opens the trust menu, dumps it, clicks Alex's head at cell 0, and dumps the reopened
            // menu together with the entities.
            String out = run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 2", "slots Steve", "click Steve 0", "slots Steve", "entities");

            assertTrue(out.contains("0: PLAYER_HEAD x1 'Alex' lore=[Online, Click to remove]\n[slots Steve] 1: PLAYER_HEAD x1 'Bob'"), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » Alex is no longer trusted.\n[Steve opens] Trusted: Ace"), out);
            // After the removal Bob moves up to cell 0 and no head follows him before the Back
            // button.
            assertTrue(out.contains("0: PLAYER_HEAD x1 'Bob' lore=[Online, Click to remove]\n[slots Steve] 45: ARROW x1 'Back'"), out);
            assertFalse(out.contains("riders="), out);
            assertEquals(Set.of(run.id("Bob")), run.database().trusts().getTrusted(mountId));
            // Only the removal counts, because the listener was attached after both adds.
            assertEquals(1, events.size());
            assertEquals(run.id("Alex"), events.get(0).getTarget());
            assertFalse(events.get(0).isAdded());
            // Once untrusted, Alex is refused when trying to mount the same entity again.
            assertTrue(run.run("rightclick Alex entity #4").contains("[to Alex] AwesomeHorses » You may not ride this mount."));
        }
    }

    @Test
    void addAsksInChatAndTheHeadsPageBy45() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // This path reaches the trust menu by sneaking and right-clicking the summoned horse
            // (entity #3), then clicking 16 and 2, and not through the stall. The last assert uses
            // this path.
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 1 --name Ace", "cmd Steve /ah", "click Steve 0", "close Steve",
                    "sneak Steve on", "rightclick Steve entity #3", "click Steve 16", "click Steve 2");
            // Adds 46 players, P10 to P55, one add and chat reply each.
            for (int i = 10; i < 56; i++) {
                run.run("join P" + i, "click Steve 49", "chat Steve P" + i);
            }

            // Page 1, next page, page 2, previous page.
            String out = run.run("slots Steve", "click Steve 52", "slots Steve", "click Steve 46");

            assertTrue(out.startsWith("[slots Steve] Trusted: Ace (CHEST, 54 slots"), out);
            // With 45 heads per page, the first page ends at cell 44 with P54 (10 + 44), and the
            // 46th head, P55, goes to page 2.
            assertTrue(out.contains("44: PLAYER_HEAD x1 'P54'"), out);
            assertTrue(out.contains("52: ARROW x1 'Next page'"), out);
            // Page 2 holds only P55 at cell 0, followed by the Back button and a Previous page
            // button.
            assertTrue(out.contains("[Steve opens] Trusted: Ace\n[slots Steve] Trusted: Ace (CHEST, 54 slots; raw 54-89 are the player's)\n"
                    + "[slots Steve] 0: PLAYER_HEAD x1 'P55' lore=[Online, Click to remove]\n[slots Steve] 45: ARROW x1 'Back'\n"
                    + "[slots Steve] 46: ARROW x1 'Previous page'"), out);
            assertTrue(out.endsWith("[Steve opens] Trusted: Ace\n"), out);
            // After paging back, page 1 starts again with the first player added.
            assertTrue(run.run("slots Steve").contains("0: PLAYER_HEAD x1 'P10'"));
            // the trust menu reopened by chat leads back to the menu it came from
            assertTrue(run.run("click Steve 45", "click Steve 8").endsWith("[Steve opens] Manage Ace\n"));
        }
    }
}
