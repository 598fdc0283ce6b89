package io.github.lansato.awesomeHorses.mount.listener;

import io.github.lansato.awesomeHorses.mount.MountService;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInputEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Detects the rider's jump press via {@link PlayerInputEvent} and asks the {@link MountService}
 * to attempt a glider double jump.
 */
public final class MountJumpListener implements Listener {

    private final JavaPlugin plugin;
    private final MountService mountService;
    /** Players currently holding the jump input, so only a fresh press triggers. */
    private final Set<UUID> jumpHeld = new HashSet<>();

    public MountJumpListener(@NotNull JavaPlugin plugin, @NotNull MountService mountService) {
        this.plugin = plugin;
        this.mountService = mountService;
    }

    @EventHandler
    public void onInput(@NotNull PlayerInputEvent event) {
        Player player = event.getPlayer();
        // Any input update without jump clears the held state, so the next jump counts as a fresh
        // press.
        if (!event.getInput().isJump()) {
            jumpHeld.remove(player.getUniqueId());
            return;
        }
        // Act only on the press edge (not every held tick).
        if (!jumpHeld.add(player.getUniqueId())) {
            return;
        }
        // Defer the attempt to the next tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> mountService.tryGliderDoubleJump(player));
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        // Without this, a player who quits mid-press stays in the set, and the first jump after
        // rejoining would be ignored.
        jumpHeld.remove(event.getPlayer().getUniqueId());
    }
}
