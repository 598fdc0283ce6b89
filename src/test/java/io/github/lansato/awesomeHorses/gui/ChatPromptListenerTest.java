/*
 * Drives the chat prompts started from a mount's options menu through StandInRun scripts. A rename
 * prompt and a trust-by-name prompt take the player's next chat line instead of broadcasting it.
 * The answer is checked against the length limit, player lookup, self and existing trust, and the
 * active access policy. The tests then read the database, spawned entities and the
 * MountRenameEvent or MountTrustEvent fired. Answering "cancel" or quitting ends a pending prompt,
 * so later chat goes through normally.
 */
package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.api.AwesomeHorsesProvider;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.api.event.MountRenameEvent;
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

class ChatPromptListenerTest {

    @TempDir
    File folder;

    /**
     * Opens the stall, right-clicks slot 0 to reach the first mount's options menu and clicks slot
     * 1 to start the rename prompt; the steps are split on "|" into separate script lines.
     */
    private static final String RENAME = "cmd Steve /ah|click Steve 0 right|click Steve 1";
    /**
     * Takes the same path to the options menu, then slot 2 opens the trusted list and slot 49 in
     * that list starts the trust prompt.
     */
    private static final String TRUST = "cmd Steve /ah|click Steve 0 right|click Steve 2|click Steve 49";

    @Test
    void renameTakesUpTo48CharactersAndTheNameplateFollows() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // Ace is summoned with the stall click so that the nameplate at the spawn point can be
            // checked after the rename.
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 1 --name Ace", "cmd Steve /ah", "click Steve 0");
            UUID mountId = run.database().mounts().findByOwner(run.id("Steve")).get(0).getId();
            List<MountRenameEvent> events = new ArrayList<>();
            run.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                void on(MountRenameEvent event) {
                    events.add(event);
                }
            }, run.plugin());
            String name48 = "B".repeat(48);

            run.run(RENAME.split("\\|"));
            // The answer is 49 characters, one over the limit; "messages Alex" shows what another
            // player received and "entities" lists the spawned mounts.
            String out = run.run("chat Steve " + name48 + "x", "messages Alex", "entities");
            assertTrue(out.contains("[to Steve] AwesomeHorses » The name may have at most 48 characters."), out);
            // The refused answer is still consumed: it is not broadcast and Alex never sees it.
            assertFalse(out.contains("[chat]") || out.contains("[messages Alex] <Steve>"), out);
            assertEquals("Ace", run.stored(mountId).getDisplayName());

            // The refusal closed the prompt, so it must be started again before the valid answer.
            run.run(RENAME.split("\\|"));
            out = run.run("chat Steve " + name48, "entities");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Renamed to " + name48 + "."), out);
            assertTrue(out.contains("Horse at world 0.5 64.0 0.5 name='" + name48 + "'"), out);
            assertEquals(name48, run.stored(mountId).getDisplayName());
            // Only the accepted rename fired an event; the refused one fired none.
            assertEquals(1, events.size());
            assertEquals("Ace", events.get(0).getOldName());
            assertEquals(name48, events.get(0).getNewName());
        }
    }

    @Test
    void trustByNameRefusesUnknownSelfAndTwiceAndAddsAnyoneElse() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "join Bob", "cmd Alex /ah give horse Steve 1 --name Ace");
            UUID bob = run.id("Bob");
            // Bob quits before the prompts, so the lookup must find an offline player the server
            // has already seen.
            run.run("quit Bob");
            UUID mountId = run.database().mounts().findByOwner(run.id("Steve")).get(0).getId();
            List<MountTrustEvent> events = TrustMenuTest.trustEvents(run);
            String[] trust = TRUST.split("\\|");

            // Every answer, refused or accepted, ends the prompt, so the script is rerun before
            // each answer.
            run.run(trust);
            assertTrue(run.run("chat Steve Nobody").contains("[to Steve] AwesomeHorses » Player not found: Nobody"));
            run.run(trust);
            assertTrue(run.run("chat Steve Steve").contains("[to Steve] AwesomeHorses » You cannot trust yourself."));
            run.run(trust);
            // an offline player the server has seen, in any letter case
            String out = run.run("chat Steve bob", "slots Steve");
            // After a successful add, the trusted list is reopened and shows Bob's head marked
            // offline.
            assertTrue(out.contains("[to Steve] AwesomeHorses » Bob is now trusted.\n[Steve opens] Trusted: Ace"), out);
            assertTrue(out.contains("0: PLAYER_HEAD x1 'Bob' lore=[Offline, Click to remove]"), out);
            run.run(trust);
            assertTrue(run.run("chat Steve Bob").contains("[to Steve] AwesomeHorses » Bob is already trusted."));
            run.run(trust);
            assertTrue(run.run("chat Steve Alex").contains("[to Steve] AwesomeHorses » Alex is now trusted."));

            // Only the two successful adds are stored, and their events arrive in answer order,
            // Bob before Alex, all as additions.
            assertEquals(Set.of(run.id("Alex"), bob), run.database().trusts().getTrusted(mountId));
            assertEquals(List.of(bob, run.id("Alex")), events.stream().map(MountTrustEvent::getTarget).toList());
            assertTrue(events.stream().allMatch(MountTrustEvent::isAdded));
        }
    }

    @Test
    void theAnswerIsCheckedWithTheMenusAccessActionUnderTheActivePolicy() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "join Bob", "cmd Alex /ah give horse Steve 1 --name Ace", "cmd Steve /ah",
                    "click Steve 0", "close Steve");
            run.run(TRUST.split("\\|"));
            // The access rule is registered after Steve's prompt was opened and allows every
            // action except MANAGE_TRUST.
            AwesomeHorsesProvider.get().mountAccess().register((player, mount, action) -> action != MountAction.MANAGE_TRUST);

            // Bob sneak-right-clicks Ace's entity, opens its options with slot 16 and renames it
            // with slot 1; renaming is still allowed under the rule.
            String out = run.run("sneak Bob on", "rightclick Bob entity #4", "click Bob 16", "click Bob 1", "chat Bob Blaze", "chat Steve Bob");
            assertTrue(out.contains("[to Bob] AwesomeHorses » Renamed to Blaze."), out);
            // Steve's pending answer is checked when it arrives, under the new rule, and is
            // refused with the non-owner message even though he owns the mount.
            assertTrue(out.contains("[to Steve] AwesomeHorses » This is not your mount."), out);
        }
    }

    @Test
    void cancelAndQuittingDropThePrompt() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 1 --name Ace");

            run.run(TRUST.split("\\|"));
            // After "cancel" the next line, Alex, is sent as ordinary chat instead of trusting
            // Alex.
            String out = run.run("chat Steve cancel", "chat Steve Alex");
            assertTrue(out.startsWith("[to Steve] AwesomeHorses » Cancelled.\n"), out);
            assertTrue(out.contains("<Steve> Alex"), out);

            run.run(RENAME.split("\\|"));
            // Quitting drops the pending rename, so after rejoining "Blaze" is plain chat and the
            // stored name stays Ace.
            out = run.run("quit Steve", "join Steve", "chat Steve Blaze");
            assertTrue(out.contains("<Steve> Blaze"), out);
            assertFalse(out.contains("Renamed"), out);
            assertEquals("Ace", run.database().mounts().findByOwner(run.id("Steve")).get(0).getDisplayName());
        }
    }
}
