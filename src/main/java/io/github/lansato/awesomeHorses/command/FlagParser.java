package io.github.lansato.awesomeHorses.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Parses {@code --key value} switches out of the tail of a command line. A flag is a {@code --}-prefixed
 * token; when the following token is not itself a flag it is taken as the value, otherwise the flag
 * is a bare switch set to {@code "true"}. Keys are lowercased; values keep their case.
 */
public final class FlagParser {

    private FlagParser() {}

    /** Parses all flags from {@code args[startIndex..]}. */
    public static @NotNull Map<String, String> parse(final @NotNull String[] args, final int startIndex) {
        final Map<String, String> flags = new HashMap<>();
        int i = startIndex;
        while (i < args.length) {
            final String token = args[i];
            // A bare "--" counts as a positional and is skipped, so it never yields an empty key.
            if (!token.startsWith("--") || token.length() <= 2) {
                // not a flag (e.g. a trailing positional) - skip it
                i++;
                continue;
            }
            final String key = token.substring(2).toLowerCase(Locale.ROOT);
            // A following token that starts with "--" is read as the next flag, so a value can
            // never begin with "--". The last token is always a bare switch.
            if (i + 1 < args.length && !args[i + 1].startsWith("--")) {
                // A repeated key keeps its last value. For example "--speed 8 --speed 12" gives
                // speed=12.
                flags.put(key, args[i + 1]);
                i += 2;
            } else {
                flags.put(key, "true");
                i++;
            }
        }
        return flags;
    }
}
