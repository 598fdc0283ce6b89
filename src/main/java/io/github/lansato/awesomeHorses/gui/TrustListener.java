/*
 * Handles clicks and drags in the trust menu, which is recognised by its TrustHolder. Each click
 * in that view is cancelled and MANAGE_TRUST is checked again. The clicked slot then resolves
 * either to a button action or to a trusted player's head. Adding hands off to the chat prompt
 * manager and closes the menu. Removing runs storage work on an async task, then returns to the
 * main thread to update the loaded mount, eject that rider, fire MountTrustEvent and reopen the
 * same page.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.api.event.MountTrustEvent;
import io.github.lansato.awesomeHorses.api.gui.TrustAction;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.persistence.TrustRepository;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/** Drives the Trust menu: add prompts (chat), skull removal, paging and back. */
public final class TrustListener implements Listener {

    private final JavaPlugin plugin;
    private final TrustRepository trusts;
    private final MountService mountService;
    private final MessageService messages;
    private final TrustMenu trustMenu;
    private final MountOptionsMenu optionsMenu;
    private final ChatPromptManager chatPrompts;
    private final MountAccessService mountAccess;

    public TrustListener(@NotNull JavaPlugin plugin, @NotNull TrustRepository trusts,
                         @NotNull MountService mountService, @NotNull MessageService messages,
                         @NotNull TrustMenu trustMenu, @NotNull MountOptionsMenu optionsMenu,
                         @NotNull ChatPromptManager chatPrompts, @NotNull MountAccessService mountAccess) {
        this.plugin = plugin;
        this.trusts = trusts;
        this.mountService = mountService;
        this.messages = messages;
        this.trustMenu = trustMenu;
        this.optionsMenu = optionsMenu;
        this.chatPrompts = chatPrompts;
        this.mountAccess = mountAccess;
    }

    @EventHandler
    public void onClick(@NotNull InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof TrustHolder holder)) return;
        // Cancelled before any other check, so nothing can be moved while the menu is open,
        // including clicks in the player's own inventory below it.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        int rawSlot = event.getRawSlot();
        // Negative raw slots come from clicks outside the window, and slots at or past the top
        // size belong to the player's inventory, so neither maps to a menu slot.
        if (rawSlot < 0 || rawSlot >= event.getView().getTopInventory().getSize()) return;

        Mount mount = holder.mount();
        // Access is checked on every click, not only when the menu opens, so a player who lost
        // management rights meanwhile is shut out.
        if (!this.mountAccess.allows(player.getUniqueId(), mount, MountAction.MANAGE_TRUST)) {
            this.messages.send(player, "mount.not-owner");
            player.closeInventory();
            return;
        }

        // Buttons are looked up before heads, so if a layout puts a button on a head slot, the
        // click acts as the button.
        TrustAction action = holder.actionAt(rawSlot);
        if (action != null) {
            switch (action) {
                case BACK -> this.optionsMenu.open(player, mount, holder.origin());
                // The page may fall below zero or past the last page here; TrustMenu clamps it
                // when it builds the inventory.
                case PREVIOUS_PAGE -> this.trustMenu.open(player, mount, holder.page() - 1, holder.origin());
                case NEXT_PAGE -> this.trustMenu.open(player, mount, holder.page() + 1, holder.origin());
                case ADD -> add(player, mount, holder.origin());
                default -> {}
            }
            return;
        }

        UUID target = holder.playerAt(rawSlot);
        if (target != null) {
            remove(player, mount, holder.page(), holder.origin(), target);
        }
    }

    @EventHandler
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof TrustHolder)) return;
        int topSize = event.getView().getTopInventory().getSize();
        for (int rawSlot : event.getRawSlots()) {
            // A drag touching any menu slot is cancelled as a whole; drags only over the player's
            // own inventory go through.
            if (rawSlot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /** Closes the menu and asks the player to type the name in chat. */
    private void add(@NotNull Player player, @NotNull Mount mount, @NotNull MountOptionsMenu.Origin origin) {
        // The prompt carries the mount id and origin, so the chat reply can find the mount and
        // return to the same menu path.
        this.chatPrompts.await(player.getUniqueId(), ChatPromptManager.Type.TRUST, mount.getId(), origin);
        player.closeInventory();
        this.messages.send(player, "options.trust-prompt");
    }

    private void remove(@NotNull Player player, @NotNull Mount mount, int page, @NotNull MountOptionsMenu.Origin origin,
                        @NotNull UUID target) {
        // Removal, the reread and the name lookup run off the main thread because storage and
        // offline-player lookups may block.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            this.trusts.remove(mount.getId(), target);
            // The full set is reread after the removal and handed to updateTrusted, rather than
            // removing one id from the loaded mount.
            Set<UUID> fresh = this.trusts.getTrusted(mount.getId());
            OfflinePlayer offline = Bukkit.getOfflinePlayer(target);
            // Players the server has no name for are shown by their UUID string.
            String name = offline.getName() != null ? offline.getName() : target.toString();
            // Mount changes, the event, the message and the inventory are all handled back on the
            // main thread.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                this.mountService.updateTrusted(mount.getId(), fresh);
                this.mountService.ejectRider(mount.getId(), target);
                Bukkit.getPluginManager().callEvent(new MountTrustEvent(mount, target, false));
                this.messages.send(player, "options.untrusted", Map.of("player", name));
                // Reopens the same page; if it is now past the end, TrustMenu clamps it. With 10
                // slots per page and 11 players, removing the only one on page 1 leaves one page,
                // so page 0 opens.
                this.trustMenu.open(player, mount, page, origin);
            });
        });
    }
}
