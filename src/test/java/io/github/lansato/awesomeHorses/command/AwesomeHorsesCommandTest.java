/*
 * Drives each /ah subcommand through console lines on a fresh test server per test and checks the
 * replies, the stored mounts and the tab lists. Players join as op, as plain players, or with a
 * permission granted or removed. Each test reads mounts back through the public API so it sees
 * what the plug-in stored.
 */
package io.github.lansato.awesomeHorses.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.api.AwesomeHorsesProvider;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Each /ah job typed on the stand-in server's console, against the plug-in as it enables there. */
class AwesomeHorsesCommandTest {

    @TempDir
    File folder;

    /**
     * Reads through the public API, so the plug-in must still be enabled when this is called.
     */
    private static List<Mount> mountsOf(StandInRun run, String name) {
        return AwesomeHorsesProvider.get().mounts().byOwner(run.id(name));
    }

    @Test
    void stallIsForPlayersWithUseAndUnknownOrForbiddenSubcommandsAnswer() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // Eve loses the use permission, the console is refused as a non-player, frob is
            // unknown, reload needs more than Steve has, and recover without a name shows its
            // usage.
            String out = run.run("join Alex op", "join Steve", "join Eve -awesomehorses.player.use",
                    "cmd Eve /ah", "cmd console /ah", "cmd Steve /ah frob", "cmd Steve /ah reload", "cmd Alex /ah recover");
            assertTrue(out.contains("[to Eve] AwesomeHorses » You do not have permission."), out);
            // The console's reply is matched in the exact text the plug-in sends it.
            assertTrue(out.contains("[to CONSOLE] AwesomeHorses » Das können nur Spieler nutzen."), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » Usage: /ah [info|claim"), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » You do not have permission."), out);
            assertTrue(out.contains("[to Alex] AwesomeHorses » Usage: /ah recover <player>"), out);
        }
    }

    @Test
    void giveWritesGeneratedMountsWithTheFlagsApplied() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // Steve gets two epic horses with speed drawn from 10 to 12, level 5 and the name
            // Blaze. The console gives Alex a camel with level 500 and jump 2.
            String out = run.run("join Alex op", "join Steve",
                    "cmd Alex /ah give horse Steve 2 --rarity epic --speed 10:12 --level 5 --name \"Blaze\"",
                    "cmd console /ah give camel Alex --level 500 --jump 2");
            assertTrue(out.contains("[to Alex] AwesomeHorses » Gave 2x horse to Steve."), out);
            List<Mount> steves = mountsOf(run, "Steve");
            assertEquals(2, steves.size());
            for (Mount mount : steves) {
                assertEquals(Rarity.EPIC, mount.getRarity());
                // The speed flag is checked against base speed times 20, with a small tolerance
                // for rounding.
                assertTrue(mount.getBaseSpeed() * 20 >= 10 - 1e-9 && mount.getBaseSpeed() * 20 <= 12 + 1e-9);
                assertEquals(5, mount.getLevel());
                assertEquals("Blaze", mount.getDisplayName());
                assertEquals("horse", mount.getTemplateId());
            }
            Mount camel = mountsOf(run, "Alex").get(0);
            // Level 500 is stored as 100, so the level is capped there.
            assertEquals(100, camel.getLevel());
            // The jump flag is given in blocks and is read back from the stored base jump.
            assertEquals(2.0, MountStats.jumpHeightInBlocks(camel.getBaseJump()), 1e-6);
        }
    }

    @Test
    void giveClampsTheAmountAndStopsAtTheOwnersCapacity() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // Steve's slots.40 permission sets his limit at 40.
            String out = run.run("join Alex op", "join Steve awesomehorses.slots.40",
                    "cmd Alex /ah give horse Steve 99", "cmd Alex /ah give horse Steve 0",
                    "cmd Alex /ah give horse Steve 8", "cmd Alex /ah give horse Steve");
            // Trace: 99 gives 36, 0 gives 1, and 8 gives only 3 because 36 + 1 + 3 reaches 40. The
            // last give then finds no free slot.
            assertTrue(out.contains("Gave 36x horse to Steve."), out);
            assertTrue(out.contains("Gave 1x horse to Steve."), out);
            assertTrue(out.contains("Gave 3x horse to Steve.") && out.contains("Steve reached the limit of 40 mounts."), out);
            assertTrue(out.contains("Steve has no free slot (limit 40)."), out);
            assertEquals(40, mountsOf(run, "Steve").size());
        }
    }

    @Test
    void giveRefusesBadInputWithoutWritingAMount() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // An unknown template, an unknown player, a non-numeric speed, an unknown rarity, a
            // missing player and a sender without permission are each refused.
            String out = run.run("join Alex op", "join Steve", "cmd Alex /ah give unicorn Steve",
                    "cmd Alex /ah give horse Nobody", "cmd Alex /ah give horse Steve --speed fast",
                    "cmd Alex /ah give horse Steve --rarity mythic", "cmd Alex /ah give horse",
                    "cmd Steve /ah give horse Steve");
            for (String answer : List.of("Unknown template: unicorn", "Player not found: Nobody",
                    "Invalid value for --speed: fast", "Unknown rarity: mythic", "Usage: /ah [info",
                    "[to Steve] AwesomeHorses » You do not have permission.")) {
                assertTrue(out.contains(answer), answer + " in " + out);
            }
            // None of the refused lines wrote a mount for Steve.
            assertEquals(0, mountsOf(run, "Steve").size());
        }
    }

    @Test
    void giveItemPutsTheCatalogItemIntoTheInventory() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // rocket is not in the item catalog, so only saddle and heal are handed out.
            String out = run.run("join Alex op", "cmd Alex /ah giveitem saddle", "cmd Alex /ah giveitem heal",
                    "cmd Alex /ah giveitem rocket");
            Player alex = run.server.getPlayerExact("Alex");
            // The first item lands in slot 0 and carries its catalog id in its description.
            assertTrue(StandInServer.describe(alex.getInventory().getItem(0)).contains("ah_id=saddle"));
            assertTrue(out.contains("You received saddle.") && out.contains("You received heal."), out);
            assertTrue(out.contains("Unknown item: rocket"), out);
            // what does not fit is dropped at the player's feet
            out = run.run("give Alex stone 2304", "cmd Alex /ah giveitem saddlebag", "entities");
            // With the inventory full, the saddlebag becomes a dropped item at the player's
            // position.
            assertTrue(out.contains("Item at world 0.5 64.0 0.5") && out.contains("ah_id=saddlebag"), out);
        }
    }

    @Test
    void setLevelAndInfoWorkOnTheSummonedMount() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // info and setlevel fail before any mount is summoned. After the horse is summoned
            // from slot 0 and Alex looks at it as entity #2, setlevel 7, info, 0 and 900 run
            // against it.
            String out = run.run("join Alex op", "cmd Alex /ah info", "cmd Alex /ah setlevel 3",
                    "cmd Alex /ah give horse Alex", "cmd Alex /ah", "click Alex 0", "close Alex", "look Alex #2",
                    "cmd Alex /ah setlevel 7", "cmd Alex /ah info", "cmd Alex /ah setlevel 0", "cmd Alex /ah setlevel 900");
            assertTrue(out.contains("You have no mount summoned.") && out.contains("Look at or ride a mount first."), out);
            assertTrue(out.contains("Pferd is now level 7.") && out.contains("[to Alex] Level: 7 EXP: 0/"), out);
            assertTrue(out.contains("The level must be a number of at least 1."), out);
            // 900 is capped to 100, while 0 is refused outright.
            assertTrue(out.contains("Pferd is now level 100."), out);
            // The public API's active mount confirms the stored level of 100.
            assertEquals(100, AwesomeHorsesProvider.get().mounts().activeMount(run.server.getPlayerExact("Alex").getUniqueId())
                    .orElseThrow().getLevel());
        }
    }

    @Test
    void claimTakesATamedOwnerlessHorseWithinTheRules() throws Exception {
        // The config is written before the start, so claiming is on from the first command.
        StandInRun.writeConfig(folder, "mounts:\n  allow-claim: true\n");
        try (StandInRun run = new StandInRun(folder)) {
            // Trace: Steve looks at nothing, then at an untamed horse #3, a donkey #4 tamed by
            // Alex, a tamed ownerless horse #5 that he claims, and a mule #6 tamed by Steve. The
            // mule is refused while the claimed horse stays summoned.
            String out = run.run("join Alex op", "join Steve", "cmd Steve /ah claim", "spawn horse 3 64 0.5",
                    "look Steve #3", "cmd Steve /ah claim", "spawn donkey 0.5 64 4 tamed Alex", "look Steve #4",
                    "cmd Steve /ah claim", "spawn horse -3 64 0.5 tamed", "look Steve #5", "cmd Steve /ah claim",
                    "spawn mule 0.5 64 -4 tamed Steve", "look Steve #6", "cmd Steve /ah claim");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Look at a horse to claim it."), out);
            // split with limit -1 keeps trailing pieces, so pieces minus one counts the message
            // exactly: once for #3 and once for #4.
            assertEquals(2, out.split("This horse is not tamed or belongs to someone else.", -1).length - 1, out);
            assertTrue(out.contains("The horse is now your mount.") && out.contains("You already have 1 mounts summoned."), out);
            // Index 4 is horse #5, which is now linked to a mount.
            assertTrue(AwesomeHorsesProvider.get().mounts().byEntity(run.server.getWorld().getEntities().get(4)).isPresent());
            assertEquals(1, mountsOf(run, "Steve").size());
            // Two given horses bring Steve to 3, the default limit, so a further claim is refused.
            assertTrue(run.run("cmd Alex /ah give horse Steve 2", "cmd Steve /ah claim")
                    .contains("You already own the maximum of 3 mounts."));

            StandInRun.writeConfig(folder, "mounts:\n  allow-claim: false\n");
            // Reload reads the rewritten config and turns claiming off without a restart.
            assertTrue(run.run("cmd Alex /ah reload", "cmd Steve /ah claim").contains("Claiming is disabled."));
        }
    }

    @Test
    void reloadReadsTemplatesLanguagesAndConfigAgain() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            assertTrue(run.run("join Alex op", "cmd Alex /ah give pony Alex").contains("Unknown template: pony"));
            File data = new File(folder, "plugins/AwesomeHorses");
            // Appends a pony entry indented under the file's existing top-level section. Its fixed
            // speed of 3 is read back below as base speed times 20.
            Files.writeString(new File(data, "templates.yml").toPath(),
                    "  pony:\n    base-entity: HORSE\n    stats:\n      speed: {fixed: 3}\n", StandardOpenOption.APPEND);
            File en = new File(data, "lang/en.yml");
            // Changes the reload reply, so the next output shows that the language file was read
            // again.
            Files.writeString(en.toPath(), Files.readString(en.toPath()).replace("Configuration reloaded.", "Fresh again."));
            String out = run.run("cmd Alex /ah reload", "cmd Alex /ah give pony Alex");
            assertTrue(out.contains("Fresh again.") && out.contains("Gave 1x pony to Alex."), out);
            assertEquals(3.0, mountsOf(run, "Alex").get(0).getBaseSpeed() * 20, 1e-9);
        }
    }

    @Test
    void migrateAsksForABackendAndThePermission() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            // migrate without a backend gives its usage, and Steve lacks the permission.
            String out = run.run("join Alex op", "join Steve", "cmd Alex /ah migrate", "cmd Steve /ah migrate mysql");
            assertTrue(out.contains("[to Alex] AwesomeHorses » Usage: /ah migrate <sqlite|mysql> [confirm]"), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » You do not have permission."), out);
        }
    }

    @Test
    void tabCompletionOffersOnlyWhatTheSenderMayUse() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run("join Alex op", "join Steve");
            // Steve sees only info, and giveitem offers him nothing. Flags already typed drop out,
            // and migrate offers only mysql because sqlite is the active storage.
            Map<String, String> expected = Map.of(
                    "tab Alex /ah ", "[info, give, giveitem, setlevel, recover, reload, migrate]",
                    "tab Steve /ah ", "[info]",
                    "tab Alex /ah give s", "[skeleton_horse]",
                    "tab Alex /ah give horse S", "[Steve]",
                    "tab Alex /ah give horse Steve ", "[1, 8, 16, 32, --rarity, --speed, --jump, --health, --level, --name]",
                    "tab Alex /ah give horse Steve --rarity l", "[LEGENDARY]",
                    "tab Alex /ah give horse Steve 2 --level 4 --", "[--rarity, --speed, --jump, --health, --name]",
                    "tab Alex /ah giveitem s", "[saddle, saddlebag, stall_deed]",
                    "tab Steve /ah giveitem ", "[]",
                    "tab Alex /ah migrate ", "[mysql]");
            // Each line prints one tab list, and strip removes the surrounding whitespace before
            // comparing.
            expected.forEach((line, offered) -> assertEquals("[tab] " + offered, run.run(line).strip(), line));
            assertEquals("[tab] [confirm]", run.run("tab Alex /ah migrate mysql c").strip());
            // recover offers the names of the joined players.
            assertEquals("[tab] [Alex, Steve]", run.run("tab Alex /ah recover ").strip());
        }
    }
}
