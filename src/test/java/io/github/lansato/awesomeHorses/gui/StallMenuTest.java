package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;

import java.io.File;
import java.util.List;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StallMenuTest {

    @TempDir
    File folder;

    @Test
    void leftClickSummonsThenRecallsAndASecondMountHitsTheSummonLimit() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 2 --name Ace");
            // Steve owns two mounts that are both named Ace, so the message sequence cannot tell
            // them apart. The `/ah` between the clicks reopens the stall, because a successful
            // summon leaves the menu.
            String out = run.run("cmd Steve /ah", "click Steve 0", "cmd Steve /ah", "click Steve 1", "click Steve 0", "entities");

            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace was summoned.\n[Steve opens] Stall (1/1)\n"
                    + "[to Steve] AwesomeHorses » You can only have 1 mounts summoned at once.\n"
                    + "[to Steve] AwesomeHorses » Ace was summoned.\n"), out);
            // The messages alone would also fit two horses being out, so the entity listing must
            // show exactly one horse after the refused second summon.
            assertEquals(1, out.lines().filter(l -> l.contains(" Horse at ")).count(), out);
        }
    }

    @Test
    void rightClickOpensTheOptionsOfThatMount() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve --name Ace");

            String out = run.run("cmd Steve /ah", "click Steve 0 right");

            assertTrue(out.contains("[Steve opens] Options: Ace"), out);
        }
    }

    @Test
    void shiftClickTakesAHorseItemAndDroppingItOnAnEmptyCellReturnsIt() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve --name Ace", "cmd Steve /ah", "click Steve 0");
            run.run("cmd Steve /ah");
            // two shift-clicks before the save and the reopen: one item, and the summoned horse is gone
            InventoryView view = run.server.getPlayerExact("Steve").getOpenInventory();
            for (int i = 0; i < 2; i++) {
                // The events go straight through the plugin manager instead of through a `click`
                // line, so both land before the `tick` that lets the plugin react.
                run.server.getPluginManager().callEvent(new InventoryClickEvent(view, 0, ClickType.SHIFT_LEFT, InventoryAction.MOVE_TO_OTHER_INVENTORY));
            }
            String out = run.run("tick", "inv Steve", "entities");
            // The message is sent inside `callEvent`, outside any `run(...)` call, so it appears
            // only in the full `run.output()` and not in `out`.
            assertTrue(run.output().contains("[to Steve] AwesomeHorses » Ace was taken out as an item."), out);
            // The second shift-click must not make a duplicate: slot 0 holds exactly one egg and
            // slot 1 is empty.
            assertTrue(out.contains("[inv Steve] 0: HORSE_SPAWN_EGG x1 'Ace'") && !out.contains("[inv Steve] 1:"), out);
            assertFalse(out.contains(" Horse at "), out);
            // it was summoned: its despawn on quit must not put it back into the stall
            run.run("quit Steve", "join Steve");
            // Reading the database after the rejoin shows whether the despawn on quit changed the
            // anchor. It must still be `ITEM`.
            Mount mount = run.database().mounts().findByOwner(run.id("Steve")).get(0);
            assertEquals(MountAnchor.ITEM, mount.getAnchor());

            // Raw 81 is the first hotbar cell under a 54-slot chest (54 + 27), which is where
            // inventory slot 0 sits. That click picks up the egg, and the click on stall cell 1
            // drops it onto an empty cell.
            out = run.run("cmd Steve /ah", "click Steve 81", "click Steve 1", "inv Steve");

            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace is back in your stall."), out);
            assertFalse(out.contains("HORSE_SPAWN_EGG"), out);
            // `stored` re-reads the mount by id, so the change to `STALL` is checked in storage
            // and not only in the message.
            assertEquals(MountAnchor.STALL, run.stored(mount.getId()).getAnchor());
        }
    }

    @Test
    void aHorseItemWhoseMountWasRecoveredMeanwhileIsNotReturned() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // Steve takes his only mount out as an item. Then Alex runs `/ah recover Steve` and
            // clicks the first cell of that menu, which brings the mount back while the egg is
            // still in Steve's inventory.
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve", "cmd Steve /ah", "click Steve 0 shift",
                    "cmd Alex /ah recover Steve", "click Alex 0");

            String out = run.run("cmd Steve /ah", "click Steve 81", "click Steve 1", "inv Steve");

            assertTrue(out.contains("[to Steve] AwesomeHorses » This mount could not be returned."), out);
            // A refused return leaves the egg on the cursor, so the item is neither lost nor
            // duplicated.
            assertTrue(out.contains("cursor HORSE_SPAWN_EGG"), out);
        }
    }

    @Test
    void aSlotItemOnALockedCellUnlocksOneSlotUntilTheMaximum() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Steve awesomehorses.admin.giveitem", "join Bob awesomehorses.admin.giveitem awesomehorses.slots.100");
            // The deed lands in hotbar slot 0 (raw 81) and goes onto cell 3, which is the first
            // locked cell here. After that, cell 3 shows as empty and cell 4 as the next locked
            // cell.
            String out = run.run("cmd Steve /ah giveitem stall_deed", "cmd Steve /ah", "click Steve 81", "click Steve 3", "slots Steve");
            assertTrue(out.contains("[to Steve] AwesomeHorses » A new stall slot was unlocked."), out);
            assertTrue(out.contains("3: LIGHT_GRAY_STAINED_GLASS_PANE x1 'Empty slot'"), out);
            assertTrue(out.contains("4: RED_STAINED_GLASS_PANE x1 'Locked slot'"), out);
            // One deed adds exactly one extra slot to the per-player record.
            assertEquals(1, run.database().playerSlots().getExtraSlots(run.id("Steve")));

            // 100 unlocked = mounts.max-per-player: the third page shows cells 100.. as locked
            out = run.run("cmd Bob /ah giveitem stall_deed", "cmd Bob /ah", "click Bob 52", "click Bob 52",
                    "click Bob 81", "click Bob 44", "inv Bob");

            assertTrue(out.contains("[Bob opens] Stall (3/3)"), out);
            assertTrue(out.contains("[to Bob] AwesomeHorses » You already have the maximum of 100 slots."), out);
            assertTrue(out.contains("cursor PAPER x1 'Stall Deed'"), out);
            // At the cap the deed is refused: it stays on the cursor and Bob's extra-slot count
            // stays 0.
            assertEquals(0, run.database().playerSlots().getExtraSlots(run.id("Bob")));
        }
    }

    @Test
    void pagesGoForwardAndBack() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Steve awesomehorses.slots.50");

            // The sequence is: previous page on page 1 (ignored), next page, a dump of the slots
            // on page 2, then previous page.
            String out = run.run("cmd Steve /ah", "click Steve 46", "click Steve 52", "slots Steve", "click Steve 46");

            // no previous page on the first: the click on 46 does nothing
            assertTrue(out.startsWith("[Steve opens] Stall (1/2)\n[Steve opens] Stall (2/2)\n"), out);
            // With 50 unlocked slots, page 2 shows empty cells at positions 0 to 4 and a single
            // locked pane at position 5. The page ends at the first cell past the unlocked ones.
            assertTrue(out.contains("] 4: LIGHT_GRAY_STAINED_GLASS_PANE x1 'Empty slot'\n[slots Steve] 5: RED_STAINED_GLASS_PANE x1 'Locked slot'"), out);
            // Clicking 46 on page 2 goes back to page 1, so the last thing logged is the reopened
            // first page.
            assertTrue(out.endsWith("[Steve opens] Stall (1/2)\n"), out);
        }
    }

    @Test
    void theSortButtonCyclesAndIsRememberedWhileTheStatisticsCountTheStall() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve awesomehorses.slots.5");
            // created one after another: Cid first, Abe last
            for (String give : List.of("Cid --level 5 --rarity common", "Bo --level 5 --rarity epic", "Abe --level 2 --rarity legendary")) {
                run.run("cmd Alex /ah give horse Steve 1 --name " + give);
                // The pause gives each mount a distinct creation time, so the newest-first and
                // oldest-first orders do not depend on timestamp ties.
                Thread.sleep(5);
            }
            // the default order is the repository's: newest first
            assertEquals("Default Abe Bo Cid", sorted(run, ""));
            // Abe is first in the default order, so the right-click on cell 0 opens his options.
            // The click on 4 there is what leaves Abe as the only favorite, as the favorites-only
            // step below shows. `/ah` then returns to the stall.
            run.run("click Steve 0 right", "click Steve 4", "cmd Steve /ah");
            assertEquals("Oldest first Cid Bo Abe", sorted(run, "click Steve 50"));
            // Bo and Cid tie at level 5, and Bo comes first as the epic one. Abe at level 2 comes
            // last.
            assertEquals("Highest level Bo Cid Abe", sorted(run, "click Steve 50"));
            // Rarity puts legendary Abe, then epic Bo, then common Cid.
            assertEquals("Rarity Abe Bo Cid", sorted(run, "click Steve 50"));
            assertEquals("Favorites only Abe", sorted(run, "click Steve 50"));
            // The cycled mode is saved per player under its lowercase key, not its display label.
            assertEquals("favorites", run.database().playerSettings().getStallSort(run.id("Steve")).orElseThrow());
            // Closing the menu and letting `sorted` reopen it keeps the favorites filter, so the
            // mode is read back from storage.
            assertEquals("Favorites only Abe", sorted(run, "close Steve"));
            // The statistics book in cell 48 still counts all three mounts and their rarities,
            // although the favorites view lists only Abe.
            assertTrue(run.run("slots Steve").contains("48: KNOWLEDGE_BOOK x1 'Statistics' lore=[Mounts: 3, Highest level: 5, "
                    + "Blocks ridden: 0,  , Common: 1, Rare: 0, Epic: 1, Legendary: 1]"));
            // One more click after favorites wraps back to the default mode.
            assertEquals("Default Abe Bo Cid", sorted(run, "click Steve 50"));
        }
    }

    @Test
    void theStallSpansOneLockedCellBeyondTheUnlockedOnesUntilTheCap() {
        // Each case passes 3 as the middle argument. With a last argument of 100, the first
        // argument 2 gives 4 and 5 gives 5. A last argument of 3 cuts the result to 3. A last
        // argument of -1 leaves the result at 4.
        assertEquals(4, StallMenu.paginatedSlotCount(2, 3, 100));
        assertEquals(5, StallMenu.paginatedSlotCount(5, 3, 100));
        assertEquals(3, StallMenu.paginatedSlotCount(2, 3, 3));
        assertEquals(4, StallMenu.paginatedSlotCount(0, 3, -1));
    }

    /** Runs a line, reopens the stall when none is open, and gives the sort mode and the names listed in order. */
    private static String sorted(StandInRun run, String line) {
        if (!line.isEmpty()) {
            run.run(line);
        }
        // When a step has closed the stall or left another menu open, `/ah` opens the stall again
        // so the dump below lists stall cells.
        if (!(run.server.getPlayerExact("Steve").getOpenInventory().getTopInventory().getHolder() instanceof StallHolder)) {
            run.run("cmd Steve /ah");
        }
        String out = run.run("slots Steve");
        // The greedy regex keeps only the text between `Current: ` and the next comma in the slot
        // dump, which is the label of the active sort mode.
        StringBuilder result = new StringBuilder(out.replaceAll("(?s).*Current: (.*?),.*", "$1"));
        // Egg lines come out in cell order, so the names are appended in the order the stall shows
        // them.
        out.lines().filter(l -> l.contains("HORSE_SPAWN_EGG"))
                .forEach(l -> result.append(' ').append(l.replaceAll(".*HORSE_SPAWN_EGG x1 '(.*?)'.*", "$1")));
        return result.toString();
    }
}
