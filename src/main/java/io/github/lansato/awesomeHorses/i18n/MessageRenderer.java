/*
 * Turns MiniMessage markup into Adventure components, binding each placeholder name to a tag
 * resolver that the markup references as <name>.
 */
package io.github.lansato.awesomeHorses.i18n;

import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.MiniMessage;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class MessageRenderer {

    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    @NotNull
    public Component render(@NotNull String raw, @NotNull Map<String, String> placeholders) {

        // Placeholder.unparsed inserts the value as literal text, so markup inside a value is
        // shown as typed rather than interpreted.
        TagResolver[] resolvers = placeholders.entrySet().stream()
                .map(entry -> Placeholder.unparsed(entry.getKey(), entry.getValue()))
                .toArray(TagResolver[]::new);

        return miniMessage.deserialize(raw, resolvers);
    }

    @NotNull
    public Component render(@NotNull String raw,
                            @NotNull Map<String, String> stringPlaceholders,
                            @NotNull Map<String, Component> componentPlaceholders) {

        var resolvers = new ArrayList<TagResolver>();
        stringPlaceholders.forEach((key, value) -> resolvers.add(Placeholder.unparsed(key, value)));
        // String and component placeholders share one resolver list, and component values are
        // inserted as ready-made components that keep their own styling.
        componentPlaceholders.forEach((key, value) -> resolvers.add(Placeholder.component(key, value)));

        return miniMessage.deserialize(raw, resolvers.toArray(new TagResolver[0]));
    }
}
