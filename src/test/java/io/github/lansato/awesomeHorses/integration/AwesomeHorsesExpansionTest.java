package io.github.lansato.awesomeHorses.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;

import java.io.File;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AwesomeHorsesExpansionTest {

    /**
     * The suffixes of the per-active-mount placeholders, in the order their values appear in the
     * resolved string.
     */
    private static final String[] ACTIVE = {"type", "name", "rarity", "level", "exp", "exp_required", "exp_percent",
            "bond", "blocks", "speed", "jump", "health", "regen", "acceleration", "armor", "safe_fall"};

    @TempDir
    File folder;

    private static String papi(StandInRun run, String player, String text) {
        String out = run.run("papi " + player + " " + text);
        // Keeps only the text after the `[papi] ` marker, whose seven characters are skipped.
        return out.substring(out.indexOf("[papi] ") + 7).strip();
    }

    /** Every %awesomehorses_…% placeholder resolves, to "-" without an active mount and to the mount's values with one. */
    @Test
    void placeholdersResolveWithAndWithoutAnActiveMount() throws Exception {
        // Four account-wide placeholders followed by the 16 `active_` ones, 20 in all.
        String all = Stream.concat(Stream.of("count", "slots", "storage_capacity", "storage_used"),
                Stream.of(ACTIVE).map(p -> "active_" + p)).map(p -> "%awesomehorses_" + p + "%").collect(Collectors.joining(" "));
        try (StandInRun run = new StandInRun(folder, "PlaceholderAPI")) {
            run.run("join Alex op", "join Steve awesomehorses.slots.7",
                    "cmd Alex /ah give horse Steve 2 --level 4 --rarity LEGENDARY --health 30 --name Blaze");
            // Count 2 and slots 7 resolve without a summoned mount. The two storage values and all
            // 16 active ones give `-`, which makes 18 dashes.
            assertEquals("2 7 - - - - - - - - - - - - - - - - - -", papi(run, "Steve", all));

            run.run("cmd Steve /ah", "click Steve 0");
            String values = papi(run, "Steve", all + " %awesomehorses_bogus%");
            // After the summon: storage 0 and 0, type, name, rarity with its color code, level 4,
            // then exp 0, exp needed 800, percent 0, bond 0 and blocks 0.
            assertTrue(values.startsWith("2 7 0 0 Horse Blaze §6Legendary 4 0 800 0 0 0 "), values);
            // Speed and jump have two decimals, health is in the thirties, and regen and
            // acceleration have two decimals. Armor and safe fall are 0, and an unknown
            // placeholder is left as written.
            assertTrue(values.matches(".* \\d+\\.\\d\\d \\d+\\.\\d\\d 3\\d \\d+\\.\\d\\d \\d+\\.\\d\\d 0 0 %awesomehorses_bogus%"), values);
            // Alex owns no mount: the unknown placeholder gives `-` for him and the count is 0.
            assertEquals("- 0", papi(run, "Alex", "%awesomehorses_bogus% %awesomehorses_count%"));
        }
    }
}
