/*
 * Checks the admin recovery menu opened by "/ah recover <player>". It lists a player's mounts held
 * as items, newest first and 45 per page, with arrows at slots 45 and 53 and a count book at 49. A
 * click moves the listed mount back into the target's stall when a slot is free, even while the
 * target is offline, and then refreshes the list. A mount that left the item state in the meantime
 * is refused, and an unknown name is reported.
 */
package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecoveryMenuTest {

    @TempDir
    File folder;

    @Test
    void aClickMovesAnItemHeldMountBackIntoTheTargetsStallWhenASlotIsFree() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // Steve shift-clicks stall slots 3 and then 0 into items, so the Bo item is newer than
            // Ace's; Bob turns Cid into an item too.
            run.run("join Alex op", "join Steve awesomehorses.slots.4", "join Bob awesomehorses.admin.giveitem",
                    "cmd Alex /ah give horse Steve 1 --name Ace", "cmd Alex /ah give horse Steve 3 --name Bo",
                    "cmd Alex /ah give horse Bob 1 --name Cid", "cmd Bob /ah", "click Bob 0 shift",
                    "cmd Steve /ah", "click Steve 3 shift", "click Steve 0 shift", "close Steve");

            UUID steve = run.id("Steve");
            String out = run.run("cmd Alex /ah recover Steve", "slots Alex");
            assertTrue(out.contains("[Alex opens] Recover: Steve (1/1)\n"), out);
            assertTrue(out.contains("0: HORSE_SPAWN_EGG x1 'Bo'"), out);  // newest first
            assertTrue(out.contains("1: HORSE_SPAWN_EGG x1 'Ace'"), out);
            assertTrue(out.contains("49: BOOK x1 'Mounts held as items: 2'"), out);

            // offline, Steve has the 3 default slots and 2 mounts in the stall: one comes back, then it is full
            out = run.run("quit Steve", "click Alex 0", "slots Alex", "click Alex 0");
            assertTrue(out.contains("[to Alex] AwesomeHorses » Bo was returned to the stall of Steve.\n[Alex opens] Recover: Steve (1/1)"), out);
            assertTrue(out.contains("49: BOOK x1 'Mounts held as items: 1'"), out);
            assertTrue(out.endsWith("[to Alex] AwesomeHorses » Steve has no free stall slot.\n"), out);
            assertEquals(3, run.database().mounts().countByOwnerAndAnchor(steve, MountAnchor.STALL));

            // Bob's Cid is out and earns exp: it comes back with it, and the refreshed list no longer shows it
            run.run("rightclick Bob block 2 63 2", "cmd Bob /ah giveitem exp_treat", "hold Bob 1");
            run.run("rightclick Bob entity " + run.activeMount("Bob").getEntity().getUniqueId());
            out = run.run("cmd Alex /ah recover Bob", "click Alex 0", "slots Alex", "cmd Alex /ah recover Nobody");
            assertTrue(out.contains("[to Alex] AwesomeHorses » Cid was returned to the stall of Bob."), out);
            assertTrue(out.contains("49: BOOK x1 'Mounts held as items: 0'"), out);
            assertTrue(out.contains("[to Alex] AwesomeHorses » Unknown player: Nobody"), out);
            Mount cid = run.database().mounts().findByOwner(run.id("Bob")).get(0);
            // Cid was out when recovered and reaches the stall with the 50 exp it earned.
            assertEquals(List.of(50L, MountAnchor.STALL), List.of(cid.getExp(), cid.getAnchor()));
        }
    }

    @Test
    void theListPagesBy45AndAMountReturnedMeanwhileCannotBeRecovered() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve awesomehorses.slots.50",
                    "cmd Alex /ah give horse Steve 36", "cmd Alex /ah give horse Steve 10", "cmd Steve /ah");
            // Each shift-click on slot 0 turns one of Steve's 46 mounts into an item, one more
            // than fits on a page.
            for (int i = 0; i < 46; i++) {
                run.run("click Steve 0 shift");
            }

            // Page 1, then next (53) to page 2, then previous (45) back to page 1.
            String out = run.run("cmd Alex /ah recover Steve", "slots Alex", "click Alex 53", "slots Alex", "click Alex 45");
            assertTrue(out.startsWith("[Alex opens] Recover: Steve (1/2)\n"), out);
            assertTrue(out.contains("49: BOOK x1 'Mounts held as items: 46'\n[slots Alex] 53: ARROW x1 'Next page'\n"
                    + "[Alex opens] Recover: Steve (2/2)\n"), out);
            assertTrue(out.contains("] 0: HORSE_SPAWN_EGG x1 'Pferd'"), out);
            assertTrue(out.contains("] 45: ARROW x1 'Previous page'\n[slots Alex] 49: BOOK"), out);
            assertTrue(out.endsWith("[Alex opens] Recover: Steve (1/2)\n"), out);

            // Steve puts the first listed one (his first horse item) back himself before the click
            out = run.run("click Steve 81", "click Steve 0", "click Alex 0");
            // Alex's stale page still listed that mount, so the click is refused and the refreshed
            // list now fits on one page of 45.
            assertTrue(out.endsWith("[to Alex] AwesomeHorses » This mount can no longer be recovered.\n[Alex opens] Recover: Steve (1/1)\n"), out);
            assertEquals(45, run.database().mounts().countByOwnerAndAnchor(run.id("Steve"), MountAnchor.ITEM));
        }
    }
}
