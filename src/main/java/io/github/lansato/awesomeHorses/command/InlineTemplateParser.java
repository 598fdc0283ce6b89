package io.github.lansato.awesomeHorses.command;

import io.github.lansato.awesomeHorses.creation.MountTemplate;
import io.github.lansato.awesomeHorses.creation.StatRoll;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleUnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a {@link MountTemplate} from {@code --speed --jump --health --rarity} switches. The rarity is
 * a single-value weight map, so a following roll lands on it; speed/jump/health are {@link StatRoll}
 * expressions. Unknown flags are ignored here.
 */
public final class InlineTemplateParser {

    private InlineTemplateParser() {}

    /** A user-facing parse failure; {@link #messageKey()} + {@link #placeholders()} localize it. */
    public static final class ParseException extends RuntimeException {

        /**
         * Transient, so the placeholders are dropped if the exception is serialized.
         */
        private final transient Map<String, String> placeholders;

        ParseException(final @NotNull String messageKey, final @NotNull Map<String, String> placeholders) {
            super(messageKey);
            this.placeholders = placeholders;
        }

        public @NotNull String messageKey() {
            return getMessage();
        }

        public @NotNull Map<String, String> placeholders() {
            return placeholders;
        }
    }

    /** Parses a fresh template of {@code type} from the stat-selecting switches in {@code flags}. */
    public static @NotNull MountTemplate parse(final @NotNull MountType type, final @NotNull Map<String, String> flags) {
        // Starts from an empty builder of the type, so stats not given as flags keep the builder's
        // own defaults.
        return applyFlags(MountTemplate.builder(type), flags);
    }

    /**
     * Applies {@code --speed/--jump/--health/--rarity} switches present in {@code flags} onto an
     * existing {@code base} template, leaving every stat the flags do not touch unchanged.
     * Unknown flags are ignored.
     */
    public static @NotNull MountTemplate applyOverrides(final @NotNull MountTemplate base, final @NotNull Map<String, String> flags) {
        // Only the flags that are present override stats. Everything else comes from base as
        // toBuilder carries it.
        return applyFlags(base.toBuilder(), flags);
    }

    private static MountTemplate applyFlags(final MountTemplate.Builder builder, final Map<String, String> flags) {
        final String rarity = value(flags, "rarity");
        if (rarity != null) {
            // A one-entry weight map with weight 1, so any later rarity roll lands on this rarity.
            builder.rarityWeights(Map.of(parseRarity(rarity), 1));
        }
        // Speed is given in blocks per second and jump as a height. Each is converted before the
        // roll is stored. Health is stored as given.
        applyStat(flags, "speed", builder::speed, MountStats::speedFromBlocksPerSecond);
        applyStat(flags, "jump", builder::jump, MountStats::jumpStrengthFromHeight);
        applyStat(flags, "health", builder::health, d -> d);
        return builder.build();
    }

    /** The flag's value, or {@code null} when the flag is absent or a bare switch. */
    private static String value(final Map<String, String> flags, final String key) {
        final String raw = flags.get(key);
        // A value of "true" cannot be told apart from a bare switch. Both "--speed" and "--speed
        // true" leave the stat untouched.
        return raw == null || raw.equals("true") ? null : raw;
    }

    private static void applyStat(
            final Map<String, String> flags,
            final String key,
            final Consumer<StatRoll> setter,
            final DoubleUnaryOperator conversion) {
        final String raw = value(flags, key);
        if (raw == null) {
            return;
        }
        try {
            setter.accept(StatRoll.parse(raw).map(conversion));
        } catch (final NumberFormatException ex) {
            throw new ParseException("command.flags.bad-stat", Map.of("flag", key, "value", raw));
        }
    }

    private static Rarity parseRarity(final String raw) {
        try {
            // Trimmed and case-insensitive against the enum constant name, so " epic " and "EPIC"
            // match the same constant.
            return Rarity.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (final IllegalArgumentException ex) {
            throw new ParseException("command.flags.bad-rarity", Map.of("value", raw));
        }
    }
}
