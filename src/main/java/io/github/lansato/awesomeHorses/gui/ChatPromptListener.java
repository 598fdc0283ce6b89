/*
 * Turns a player's next chat line into the answer to a question armed in ChatPromptManager, either
 * a new name for a mount or a player to trust on it. onChat runs on the chat thread: it cancels
 * the message and takes the prompt out of the manager. process then runs on an async task, where
 * it re-reads the mount, checks access again and hands off to rename or trust. Repository reads
 * and writes stay on that async task, while messages, entity updates, Bukkit events and menu
 * reopens are scheduled back onto the main thread. onQuit drops any prompt still pending when the
 * player leaves.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.api.event.MountRenameEvent;
import io.github.lansato.awesomeHorses.api.event.MountTrustEvent;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.TrustRepository;
import io.github.lansato.awesomeHorses.util.PlayerResolver;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Captures a player's typed reply for a pending {@link ChatPromptManager}
 * question. Listens at normal priority and cancels the event so the answer
 * never reaches public chat.
 * <p>
 * Each reply is processed off the main thread and re-validated against the
 * stored mount (still exists, the player still has access for the action)
 * before anything is written; Bukkit calls are scheduled back onto the main thread.
 */
public final class ChatPromptListener implements Listener {
    /**
     * Upper bound on the trimmed reply's length for a rename: a 48-character name is accepted, and
     * a 49-character one is refused with 48 passed as the max placeholder.
     */
    private static final int MAX_NAME_LENGTH = 48;

    private final JavaPlugin plugin;
    private final ChatPromptManager prompts;
    private final MountRepository mounts;
    private final TrustRepository trusts;
    private final MessageService messages;
    private final MountService mountService;
    private final ConfigService config;
    private final TrustMenu trustMenu;
    private final PlayerResolver playerResolver;
    private final MountAccessService mountAccess;

    public ChatPromptListener(@NotNull JavaPlugin plugin,
                              @NotNull ChatPromptManager prompts,
                              @NotNull MountRepository mounts,
                              @NotNull TrustRepository trusts,
                              @NotNull MessageService messages,
                              @NotNull MountService mountService,
                              @NotNull ConfigService config,
                              @NotNull TrustMenu trustMenu,
                              @NotNull MountAccessService mountAccess) {
        this.plugin = plugin;
        this.prompts = prompts;
        this.mounts = mounts;
        this.trusts = trusts;
        this.messages = messages;
        this.mountService = mountService;
        this.config = config;
        this.trustMenu = trustMenu;
        // The resolver is built here from the plugin's logger rather than passed in, so each
        // listener has its own instance.
        this.playerResolver = new PlayerResolver(plugin.getLogger());
        this.mountAccess = mountAccess;
    }

    @EventHandler
    public void onChat(@NotNull AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Players with no armed question chat normally, and the event is left untouched.
        if (!prompts.has(player.getUniqueId())) return;

        // The event is cancelled before the prompt is consumed, so the reply stays out of public
        // chat even if the prompt is gone by the next step.
        event.setCancelled(true);
        // has and consume are separate calls on a concurrent map, so a quit between them can leave
        // nothing to consume; the null check below covers that case.
        ChatPromptManager.Prompt prompt = prompts.consume(player.getUniqueId());
        // The text is trimmed once here, so both the cancel keyword and the rename length check
        // see it without surrounding spaces.
        String message = event.getMessage().trim();
        if (prompt == null) return;

        // Work leaves the chat thread here, and the task carries the captured player, prompt and
        // trimmed message.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                () -> process(player, prompt, message));
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        // Consuming without reading the result disarms the question, so the player's first chat
        // line after rejoining is not taken as an answer.
        prompts.consume(event.getPlayer().getUniqueId());
    }

    private void process(Player player, ChatPromptManager.Prompt prompt, String message) {
        // Any casing of cancel, such as CANCEL, ends the prompt; it was already consumed, so
        // nothing else needs clearing.
        if (message.equalsIgnoreCase("cancel")) {
            reply(player, "options.cancelled", Map.of());
            return;
        }

        // Re-read the mount, because it may have been removed or changed owner between arming and
        // answering. Access is asked again with the same action as the menu that armed the prompt.
        Optional<Mount> mount = mounts.findById(prompt.mountId());
        if (mount.isEmpty()) {
            reply(player, "mount.not-found", Map.of());
            return;
        }
        // Every type other than RENAME maps to MANAGE_TRUST, which covers TRUST.
        MountAction action = prompt.type() == ChatPromptManager.Type.RENAME
                ? MountAction.RENAME : MountAction.MANAGE_TRUST;
        if (!mountAccess.allows(player.getUniqueId(), mount.get(), action)) {
            reply(player, "mount.not-owner", Map.of());
            return;
        }

        switch (prompt.type()) {
            case RENAME -> rename(player, mount.get(), message);
            case TRUST -> trust(player, mount.get(), message, prompt.origin());
        }
    }

    private void rename(Player player, Mount mount, String name) {
        if (name.length() > MAX_NAME_LENGTH) {
            reply(player, "options.name-too-long", Map.of("max", Integer.toString(MAX_NAME_LENGTH)));
            return;
        }

        // The old name is read before setDisplayName so that MountRenameEvent receives both the
        // old and the new value.
        String oldName = mount.getDisplayName();
        mount.setDisplayName(name);
        mount.setUpdatedAt(System.currentTimeMillis());
        // The mount is saved on the async thread before anything visible changes; the display
        // refresh, the confirmation and the event follow in one main-thread task.
        mounts.save(mount);

        plugin.getServer().getScheduler().runTask(plugin, () -> {
            mountService.refreshDisplayName(mount.getId(), name);
            messages.send(player, "options.renamed", Map.of(),
                    Map.of("name", MountDisplay.name(mount, config)));
            Bukkit.getPluginManager().callEvent(new MountRenameEvent(mount, oldName, name));
        });
    }

    private void trust(Player player, Mount mount, String targetName, MountOptionsMenu.Origin origin) {
        // Resolution runs off the main thread; an empty result means the typed name matched no
        // player, and the raw input is echoed back.
        Optional<PlayerResolver.Resolved> resolved = playerResolver.resolve(targetName);
        if (resolved.isEmpty()) {
            reply(player, "command.player-not-found", Map.of("name", targetName));
            return;
        }

        UUID targetId = resolved.get().uuid();
        // Later messages show the resolved canonical name, not the typed text.
        String targetCanonicalName = resolved.get().name();
        // The check compares UUIDs rather than the typed name.
        if (targetId.equals(player.getUniqueId())) {
            reply(player, "options.trust-self", Map.of());
            return;
        }
        // A player who is already trusted is reported, not added a second time.
        if (trusts.isTrusted(mount.getId(), targetId)) {
            reply(player, "options.already-trusted", Map.of("player", targetCanonicalName));
            return;
        }

        trusts.add(mount.getId(), targetId);
        reply(player, "options.trusted", Map.of("player", targetCanonicalName));

        // The full trusted set is read after the add, still on the async thread, so the
        // main-thread update receives the stored set with the new player in it.
        Set<UUID> fresh = trusts.getTrusted(mount.getId());
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            mountService.updateTrusted(mount.getId(), fresh);
            Bukkit.getPluginManager().callEvent(new MountTrustEvent(mount, targetId, true));
            // Re-open the Trust menu, with the origin it was opened from, so the player sees the change.
            trustMenu.open(player, mount, 0, origin);
        });
    }

    /**
     * Every message from the async path goes through here so that MessageService.send runs on the
     * main thread; the reply therefore arrives on a later tick than the check that produced it.
     */
    private void reply(CommandSender recipient, String key, Map<String, String> placeholders) {
        plugin.getServer().getScheduler().runTask(plugin, () -> messages.send(recipient, key, placeholders));
    }
}
