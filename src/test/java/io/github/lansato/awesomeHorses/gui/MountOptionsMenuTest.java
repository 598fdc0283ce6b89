/*
 * Walks through the buttons of a mount's options menu, opened by right-clicking a stall entry:
 * summon, rename, trust, back, store, favorite, heal, revive and a two-click release. withAce sets
 * up an operator Alex who gives Steve one horse named Ace, with extra permission nodes for Steve.
 * Each test reads chat lines, slot listings, entities and the database to see a button's effect.
 * Storing is tested for a summoned mount and, through the management menu of a held horse item,
 * for a mount held as an item, which needs a free stall slot.
 */
package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MountOptionsMenuTest {

    @TempDir
    File folder;

    /**
     * The caller passes Steve's permission nodes as a space-separated tail of his join line; the
     * caller closes the returned run.
     */
    private static StandInRun withAce(File folder, String steveNodes) throws Exception {
        StandInRun run = new StandInRun(folder);
        run.run("join Alex op", "join Steve " + steveNodes, "cmd Alex /ah give horse Steve 1 --name Ace");
        return run;
    }

    @Test
    void summonRenameTrustAndBackEachDoTheirPart() throws Exception {
        try (StandInRun run = withAce(folder, "")) {
            // A right-click on stall slot 0 opens the options menu, where slot 0 summons.
            String out = run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 0", "entities");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace was summoned."), out);
            assertTrue(out.contains(" Horse at world"), out);

            out = run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 1");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Type the new name in chat, or \"cancel\"."), out);
            // Starting the prompt closes the menu, so options is not the last screen opened.
            assertFalse(out.endsWith("Options: Ace\n"), out);

            out = run.run("chat Steve cancel", "cmd Steve /ah", "click Steve 0 right", "click Steve 2");
            assertTrue(out.contains("[Steve opens] Trusted: Ace"), out);
            // Slot 45 of the trusted list returns to options, and slot 8 there returns to the
            // stall.
            assertTrue(run.run("click Steve 45", "click Steve 8").endsWith("[Steve opens] Options: Ace\n[Steve opens] Stall (1/1)\n"));
        }
    }

    @Test
    void storePutsASummonedMountBackAndFromAnItemNeedsAFreeSlot() throws Exception {
        try (StandInRun run = withAce(folder, "awesomehorses.slots.4 awesomehorses.admin.giveitem")) {
            // what it earns while out (the stall's copy was read before) is kept
            run.run("cmd Steve /ah", "click Steve 0", "cmd Steve /ah giveitem exp_treat", "rightclick Steve entity #3");
            String out = run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 3", "entities");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace was put in your stall."), out);
            assertFalse(out.contains(" Horse at world"), out);
            Mount ace = run.database().mounts().findByOwner(run.id("Steve")).get(0);
            // The 50 exp earned while out is in the stored record, which is now anchored in the
            // stall.
            assertEquals(List.of(50L, MountAnchor.STALL), List.of(ace.getExp(), ace.getAnchor()));

            // from the item, over the management menu of the held horse item
            run.run("cmd Alex /ah give horse Steve 3", "cmd Steve /ah", "click Steve 0 shift", "close Steve");
            // With the horse item held, a sneaking right-click opens its management menu, slot 16
            // opens options and slot 3 stores it.
            String toStall = "hold Steve 0|sneak Steve on|rightclick Steve air|click Steve 16|click Steve 3|sneak Steve off";
            run.run("quit Steve", "join Steve -awesomehorses.slots.4"); // 3 slots left, all taken
            out = run.run(toStall.split("\\|"));
            assertTrue(out.contains("[Steve opens] Options: "), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » Your stall has no free slot."), out);
            // The refusal leaves the mount held as an item.
            assertEquals(1, run.database().mounts().countByOwnerAndAnchor(run.id("Steve"), MountAnchor.ITEM));

            run.run("quit Steve", "join Steve awesomehorses.slots.4");
            out = run.run(toStall.split("\\|"));
            assertTrue(out.contains(" is back in your stall."), out);
            // Success uses up the item, so hotbar slot 0 and the cursor are both empty.
            assertTrue(run.run("inv Steve").contains("held slot 0, cursor -\n"));
            assertEquals(0, run.database().mounts().countByOwnerAndAnchor(run.id("Steve"), MountAnchor.ITEM));
        }
    }

    @Test
    void favoriteTogglesAndIsSaved() throws Exception {
        try (StandInRun run = withAce(folder, "")) {
            // Ace is summoned first, so the favorite flag is set while it is out.
            String out = run.run("cmd Steve /ah", "click Steve 0", "cmd Steve /ah", "click Steve 0 right", "click Steve 4", "slots Steve");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace is now a favorite."), out);
            // After toggling, the button switches to the remove label and gains a glint.
            assertTrue(out.contains("4: NETHER_STAR x1 'Remove from favorites' (glint)"), out);
            // it was summoned: its despawn on quit keeps the favorite
            run.run("quit Steve", "join Steve");
            assertTrue(run.database().mounts().findByOwner(run.id("Steve")).get(0).isFavorite());

            out = run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 4", "slots Steve");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace is no longer a favorite."), out);
            assertTrue(out.contains("4: NETHER_STAR x1 'Add to favorites'\n"), out);
            assertFalse(run.database().mounts().findByOwner(run.id("Steve")).get(0).isFavorite());
        }
    }

    @Test
    void healUsesAHealItemAndReviveARevivedItem() throws Exception {
        try (StandInRun run = withAce(folder, "awesomehorses.admin.giveitem")) {
            run.run("cmd Steve /ah", "click Steve 0", "damage #3 6");
            String out = run.run("cmd Steve /ah", "click Steve 0 right", "slots Steve", "click Steve 5");
            // The heal button shows because the entity was damaged by 6; without a heal item the
            // click is refused.
            assertTrue(out.contains("5: GLOW_BERRIES x1 'Heal'"), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » You need a healing item."), out);

            out = run.run("cmd Steve /ah giveitem heal", "cmd Steve /ah", "click Steve 0 right", "click Steve 5", "slots Steve", "inv Steve");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace was healed."), out);
            assertFalse(out.contains("5: GLOW_BERRIES"), out); // full again: no heal button
            assertFalse(out.contains("MELON"), out);

            // A lethal hit leaves Ace injured instead of deleting it, so slot 5 becomes Revive
            // with a recovery time.
            run.run("lethal #3");
            out = run.run("cmd Steve /ah", "click Steve 0 right", "slots Steve", "click Steve 5");
            assertTrue(out.contains("5: TOTEM_OF_UNDYING x1 'Revive' lore=[Recovers in 600s, Click to use a revive item]"), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » You need a revive item."), out);

            out = run.run("cmd Steve /ah giveitem revive", "cmd Steve /ah", "click Steve 0 right", "click Steve 5", "slots Steve");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Ace was revived."), out);
            assertFalse(out.contains("TOTEM_OF_UNDYING"), out);
            // Reviving clears the injury timestamp entirely.
            assertEquals(null, run.database().mounts().findByOwner(run.id("Steve")).get(0).getInjuredUntil());
        }
    }

    @Test
    void releaseNeedsASecondClickOnTheArmedButton() throws Exception {
        try (StandInRun run = withAce(folder, "")) {
            run.run("cmd Alex /ah give horse Steve 1 --name Bo");
            // The list is read before the release, so the test knows which mount stall slot 0
            // shows.
            List<Mount> before = run.database().mounts().findByOwner(run.id("Steve"));

            // arming and then going back keeps the mount; the armed state does not outlive the menu
            String out = run.run("cmd Steve /ah", "click Steve 0 right", "click Steve 7", "slots Steve", "click Steve 8",
                    "click Steve 0 right", "slots Steve");
            assertTrue(out.contains("7: RED_CONCRETE x1 'Click again to release'"), out);
            assertTrue(out.endsWith("7: BARRIER x1 'Release'\n[slots Steve] 8: ARROW x1 'Back'\n"), out);
            assertEquals(2, run.database().mounts().findByOwner(run.id("Steve")).size());

            // Two clicks on slot 7 release the mount and return the player to the stall.
            out = run.run("click Steve 7", "click Steve 7");
            assertTrue(out.contains("[to Steve] AwesomeHorses » " + before.get(0).getDisplayName() + " was released."), out);
            assertInstanceOf(StallHolder.class, run.server.getPlayerExact("Steve").getOpenInventory().getTopInventory().getHolder());
            // Only the second mount is left.
            assertEquals(List.of(before.get(1).getId()), run.database().mounts().findByOwner(run.id("Steve")).stream().map(Mount::getId).toList());
        }
    }
}
