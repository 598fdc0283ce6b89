package io.github.lansato.awesomeHorses.integration;

import io.github.lansato.awesomeHorses.core.Permissions;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jetbrains.annotations.NotNull;

/**
 * Notifies admins when they join, if {@link UpdateChecker} found a newer release than the
 * running version. Only players holding an admin node are notified.
 */
public final class UpdateNotifyListener implements Listener {

    private final UpdateChecker updateChecker;
    private final MessageService messages;

    public UpdateNotifyListener(@NotNull UpdateChecker updateChecker, @NotNull MessageService messages) {
        this.updateChecker = updateChecker;
        this.messages = messages;
    }

    @EventHandler
    public void onJoin(@NotNull PlayerJoinEvent event) {
        String newer = updateChecker.newerVersion().orElse(null);
        if (newer == null) {
            return;
        }
        Player player = event.getPlayer();
        if (!isAdmin(player)) {
            return;
        }
        messages.send(player, "update.available", Map.of(
                "version", newer,
                "current", updateChecker.currentVersion(),
                "url", updateChecker.resourceUrl()));
    }

    /** True if the player holds any admin node. */
    private boolean isAdmin(@NotNull Player player) {
        for (String node : Permissions.ADMIN_NODES) {
            if (player.hasPermission(node)) {
                return true;
            }
        }
        return false;
    }
}
