package io.github.lansato.awesomeHorses.i18n;

import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.MiniMessage;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.tag.standard.StandardTags;

import org.jetbrains.annotations.NotNull;

/**
 * Renders mount names, which players type, as MiniMessage with only the styling tags: colors,
 * decorations, gradient, rainbow and reset. Click, hover, insertion, keybind, translatable,
 * selector, newline and font tags stay literal text.
 */
public final class SafeNames {

    private static final MiniMessage STYLING_ONLY = MiniMessage.builder()
            .tags(TagResolver.resolver(StandardTags.color(), StandardTags.decorations(),
                    StandardTags.gradient(), StandardTags.rainbow(), StandardTags.reset()))
            .build();

    private SafeNames() {
    }

    public static @NotNull Component render(@NotNull String name) {
        return STYLING_ONLY.deserialize(name);
    }
}
