package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.SafeNames;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a mount's user-facing name with its rarity color — the mount's own
 * {@link Mount#getDisplayName display name} when it is set and not blank, else
 * the configured type name.
 * <p>
 * The rarity's configured name color is prepended raw to the name.
 */
public final class MountDisplay {
    private MountDisplay() {}

    @NotNull
    public static Component name(@NotNull Mount mount, @NotNull ConfigService config) {
        // A null or whitespace-only name falls back to the type name. An empty rename reply
        // therefore shows the type.
        String base = mount.getDisplayName() != null && !mount.getDisplayName().isBlank()
                ? mount.getDisplayName()
                : config.typeName(mount.getType());
        // The color is joined as text in front of the name, and the combined string is rendered
        // once.
        return SafeNames.render(config.rarityNameColor(mount.getRarity()) + base);
    }
}
