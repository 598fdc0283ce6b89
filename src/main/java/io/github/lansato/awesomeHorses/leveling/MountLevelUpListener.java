package io.github.lansato.awesomeHorses.leveling;

import io.github.lansato.awesomeHorses.api.event.MountLevelUpEvent;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.gui.MountDisplay;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.HorseItemFactory;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Reacts to a mount levelling up (the {@link MountLevelUpEvent} that {@link MountLeveling} fires after applying a level).
 * If the owner is online:
 *
 * <ul>
 *   <li>notify them in chat with the "level-up" message;
 *   <li>refresh the owner's items of this mount in their inventory so they show the new level.
 * </ul>
 */
public final class MountLevelUpListener implements Listener {

    private final MessageService messages;
    private final ConfigService config;
    private final HorseItemFactory itemFactory;

    public MountLevelUpListener(@NotNull MessageService messages, @NotNull ConfigService config,
                                @NotNull HorseItemFactory itemFactory) {
        this.messages = messages;
        this.config = config;
        this.itemFactory = itemFactory;
    }

    @EventHandler
    public void onLevelUp(@NotNull MountLevelUpEvent event) {
        Mount mount = event.getMount();
        // getPlayer returns null for an offline owner. In that case neither the message nor the
        // item refresh happens, since both need a live player.
        Player owner = Bukkit.getPlayer(mount.getOwnerUuid());
        if (owner == null) {
            return;
        }

        // The level comes from the event, and one event covers every level gained at once, so a
        // multi-level gain sends a single message.
        messages.send(owner, "mount.level-up",
                Map.of("level", Integer.toString(event.getNewLevel())),
                Map.of("name", MountDisplay.name(mount, config)));

        // Items are rebuilt in the owner's resolved language, so refreshed lore matches their
        // other messages.
        itemFactory.refreshInInventory(owner, mount, messages.resolveLanguage(owner));
    }
}
