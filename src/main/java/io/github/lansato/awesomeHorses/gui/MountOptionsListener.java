/*
 * Handles clicks in the mount options menu, meaning any inventory whose holder is a
 * MountOptionsHolder. It cancels every click there and every drag into its top inventory, maps the
 * clicked slot to an option, checks that option against MountAccessService, and then dispatches to
 * summon, rename, trust, store, favorite, heal, release or back. Repository reads and writes run
 * in async scheduler tasks. Results come back to the main thread through runTask before players,
 * messages or entities are touched. Saved mounts are copies taken on the main thread, and reopened
 * menus carry the holder's origin so Back returns the player to the menu they came from.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.api.gui.OptionsAction;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.api.item.ResolvedItem;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.SlotCapacity;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.HorseItemProtection;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSlotRepository;
import io.github.lansato.awesomeHorses.persistence.TrustRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps no per-player state of its own. The mount, the menu origin and whether release is armed
 * are all read from the clicked inventory's holder.
 */
public final class MountOptionsListener implements Listener {

    private final JavaPlugin plugin;
    private final MountRepository mounts;
    private final TrustRepository trusts;
    private final MountService mountService;
    private final MessageService messages;
    private final ChatPromptManager chatPrompts;
    private final MountOptionsMenu optionsMenu;
    private final TrustMenu trustMenu;
    private final StallMenu stallMenu;
    private final MountManagementMenu managementMenu;
    private final ConfigService config;
    private final ItemResolverRegistry resolvers;
    private final ItemCatalog catalog;
    /**
     * Source of the per-player extra stall slots that feed into unlockedSlots.
     */
    private final PlayerSlotRepository playerSlots;
    /**
     * Reads the mount id linked to an item stack, which is how consumeToken finds a mount's
     * inventory token.
     */
    private final HorseItemProtection horseItemProtection;
    private final MountAccessService mountAccess;

    public MountOptionsListener(@NotNull JavaPlugin plugin, @NotNull MountRepository mounts,
                                @NotNull TrustRepository trusts, @NotNull MountService mountService,
                                @NotNull MessageService messages, @NotNull ChatPromptManager chatPrompts,
                                @NotNull MountOptionsMenu optionsMenu, @NotNull TrustMenu trustMenu,
                                @NotNull StallMenu stallMenu, @NotNull MountManagementMenu managementMenu,
                                @NotNull ConfigService config, @NotNull ItemResolverRegistry resolvers,
                                @NotNull ItemCatalog catalog, @NotNull PlayerSlotRepository playerSlots,
                                @NotNull HorseItemProtection horseItemProtection,
                                @NotNull MountAccessService mountAccess) {
        this.plugin = plugin;
        this.mounts = mounts;
        this.trusts = trusts;
        this.mountService = mountService;
        this.messages = messages;
        this.chatPrompts = chatPrompts;
        this.optionsMenu = optionsMenu;
        this.trustMenu = trustMenu;
        this.stallMenu = stallMenu;
        this.managementMenu = managementMenu;
        this.config = config;
        this.resolvers = resolvers;
        this.catalog = catalog;
        this.playerSlots = playerSlots;
        this.horseItemProtection = horseItemProtection;
        this.mountAccess = mountAccess;
    }

    @EventHandler
    public void onClick(@NotNull InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof MountOptionsHolder holder)) {
            return;
        }
        // Cancelled before any other check, so clicks in the player's own inventory, and clicks by
        // non-players, also cannot move items while this menu is open.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        int rawSlot = event.getRawSlot();
        // Only raw slots of the top inventory count. For a 27-slot menu, raw slots 0 to 26 are
        // accepted, while outside clicks (-999) and bottom-inventory slots (27 and up) are
        // ignored.
        if (rawSlot < 0 || rawSlot >= event.getView().getTopInventory().getSize()) {
            return;
        }
        OptionsAction action = holder.actionAt(rawSlot);
        if (action == null) {
            return;
        }
        Mount mount = holder.mount();
        // The access check comes before every option. A denial sends the not-owner message and
        // closes the menu rather than leaving it open.
        MountAction guarded = requiredAction(action, holder.origin());
        if (guarded != null && !mountAccess.allows(player.getUniqueId(), mount, guarded)) {
            messages.send(player, "mount.not-owner");
            player.closeInventory();
            return;
        }
        switch (action) {
            case SUMMON -> summon(player, mount);
            case RENAME -> {
                // Rename and trust need a permission on top of mount access. The new name is not
                // entered here but awaited from chat through ChatPromptManager.
                if (player.hasPermission("awesomehorses.player.rename")) {
                    promptChat(player, mount, ChatPromptManager.Type.RENAME, holder.origin(), "options.rename-prompt");
                } else {
                    messages.send(player, "general.no-permission");
                }
            }
            case TRUST -> {
                if (player.hasPermission("awesomehorses.player.trust")) {
                    // The trust menu always starts at page 0 and receives the origin, so it can
                    // lead back correctly.
                    trustMenu.open(player, mount, 0, holder.origin());
                } else {
                    messages.send(player, "general.no-permission");
                }
            }
            case STORE -> store(player, mount);
            case FAVORITE -> toggleFavorite(player, mount, holder.origin());
            case HEAL -> heal(player, mount, holder.origin());
            case RELEASE -> {
                // Release takes two clicks. The first reopens this menu with release armed (the
                // true argument), and only a click on the armed menu's release slot actually
                // releases.
                if (holder.isReleaseArmed()) {
                    release(player, mount);
                } else {
                    optionsMenu.open(player, mount, true, holder.origin());
                }
            }
            case BACK -> {
                // Back goes to the management menu only for a management origin. Any other origin
                // goes to page 0 of the stall menu, and that case needs no access check in
                // requiredAction.
                if (holder.origin() == MountOptionsMenu.Origin.MANAGEMENT) {
                    managementMenu.open(player, mount);
                } else {
                    stallMenu.open(player, 0);
                }
            }
        }
    }

    // The access action an option requires; null means no access check is made.
    @Nullable
    private MountAction requiredAction(OptionsAction action, MountOptionsMenu.Origin origin) {
        // A switch expression over an enum without a default must be exhaustive, so a new
        // OptionsAction without a mapping here fails to compile.
        return switch (action) {
            case SUMMON -> MountAction.SUMMON;
            case RENAME -> MountAction.RENAME;
            case TRUST -> MountAction.MANAGE_TRUST;
            case STORE -> MountAction.STORE;
            case FAVORITE -> MountAction.FAVORITE;
            case HEAL -> MountAction.HEAL;
            case RELEASE -> MountAction.RELEASE;
            case BACK -> origin == MountOptionsMenu.Origin.MANAGEMENT ? MountAction.OPEN_MANAGEMENT : null;
        };
    }

    @EventHandler
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof MountOptionsHolder)) {
            return;
        }
        // A drag is cancelled as soon as any one of its slots lies in the top inventory. Drags
        // that stay within the player's own inventory are allowed.
        int topSize = event.getView().getTopInventory().getSize();
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }

    // An injured mount is revived with a revive item; a summoned living mount is healed with a heal
    // item by the item's own amount. A living mount at full health consumes no item.
    private void heal(Player player, Mount mount, MountOptionsMenu.Origin origin) {
        if (mountService.isInjured(mount)) {
            revive(player, mount, origin);
            return;
        }
        SummonedMount summoned = mountService.summoned(mount.getId());
        if (summoned == null) {
            return; // not spawned
        }
        healLiving(player, summoned, mount, origin);
    }

    private void revive(Player player, Mount mount, MountOptionsMenu.Origin origin) {
        // The item is consumed before the revive, and its definition's revive amount is what gets
        // passed to the mount service. With no usable item, the mount stays injured and the menu
        // is not reopened.
        ItemDefinition revive = consumeByRole(player, ItemRole.REVIVE);
        if (revive == null) {
            messages.send(player, "options.revive-no-item");
            return;
        }
        mountService.revive(mount, revive.revive());
        messages.send(player, "options.revived", Map.of(), Map.of("name", MountDisplay.name(mount, config)));
        optionsMenu.open(player, mount, origin);
    }

    private void healLiving(Player player, SummonedMount summoned, Mount mount, MountOptionsMenu.Origin origin) {
        // Full health is checked before any item is looked up, so healing a full mount never uses
        // up a heal item.
        if (mountService.isFullHealth(summoned)) {
            messages.send(player, "options.heal-full", Map.of(), Map.of("name", MountDisplay.name(mount, config)));
            return;
        }
        ItemDefinition heal = consumeByRole(player, ItemRole.HEAL);
        if (heal == null) {
            messages.send(player, "options.heal-no-item");
            return;
        }
        // The heal amount comes from the consumed item's definition, so different heal items can
        // restore different amounts.
        mountService.healLiving(summoned, heal.heal());
        messages.send(player, "options.healed", Map.of(), Map.of("name", MountDisplay.name(mount, config)));
        optionsMenu.open(player, mount, origin);
    }

    // Consumes one item of the wanted role with a positive revive or heal amount from the player's
    // inventory. Returns its definition, or null if none. Shared by heal and revive.
    private ItemDefinition consumeByRole(Player player, ItemRole wanted) {
        // Scans the inventory in slot order and takes the first match. The index i stays aligned
        // with the inventory slot, so setItem(i, null) clears exactly the scanned stack.
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            if (stack == null || stack.getType().isAir()) {
                continue;
            }
            Optional<ResolvedItem> resolved = resolvers.resolve(stack);
            if (resolved.isEmpty() || resolved.get().getRole() != wanted) {
                continue;
            }
            ItemDefinition definition = catalog.get(resolved.get().getDefinitionId());
            // Stacks with the right role are still skipped when their definition is missing from
            // the catalog, or when its amount for that role is zero or negative. Those stacks stay
            // untouched.
            if (definition == null || (wanted == ItemRole.REVIVE ? definition.revive() : definition.heal()) <= 0) {
                continue;
            }
            int amount = stack.getAmount();
            // A stack of 3 becomes 2. A single item clears the slot instead of being set to amount
            // 0.
            if (amount <= 1) {
                player.getInventory().setItem(i, null);
            } else {
                stack.setAmount(amount - 1);
            }
            return definition;
        }
        return null;
    }

    private void promptChat(Player player, Mount mount, ChatPromptManager.Type type, MountOptionsMenu.Origin origin,
                            String messageKey) {
        // The prompt is registered under the player's UUID together with the mount id and origin,
        // so the later chat reply can be tied to this mount and menu.
        chatPrompts.await(player.getUniqueId(), type, mount.getId(), origin);
        player.closeInventory();
        messages.send(player, messageKey);
    }

    private void summon(Player player, Mount mount) {
        UUID mountId = mount.getId();
        // Trusted players are loaded off the main thread. The injured check, the summon and all
        // messages then run back on the main thread in the nested runTask.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Set<UUID> trusted = trusts.getTrusted(mountId);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // An injured mount is never summoned. The player gets either the item-only message
                // or a countdown, and the countdown's seconds come from injuredSecondsRemaining.
                if (mountService.isInjured(mount)) {
                    // A mount that needs a revive item gets no countdown message.
                    if (mountService.requiresReviveItem(mount)) {
                        messages.send(player, "mount.injured-item-only", Map.of(),
                                Map.of("name", MountDisplay.name(mount, config)));
                    } else {
                        messages.send(player, "mount.injured",
                                Map.of("seconds", Long.toString(mountService.injuredSecondsRemaining(mount))),
                                Map.of("name", MountDisplay.name(mount, config)));
                    }
                    return;
                }
                // Only a successful summon or recall closes the menu. Limit, cancel and region
                // results leave it open with a message, and any other result is ignored silently.
                switch (mountService.summon(player, mount, trusted)) {
                    case SUMMONED, RECALLED -> {
                        messages.send(player, "mount.summoned", Map.of(),
                                Map.of("name", MountDisplay.name(mount, config)));
                        player.closeInventory();
                    }
                    case LIMIT_REACHED -> messages.send(player, "mount.summon-limit",
                            Map.of("max", Integer.toString(mountService.maxConcurrentSummons(player))));
                    case CANCELLED -> messages.send(player, "mount.summon-cancelled");
                    case REGION_DENIED -> messages.send(player, "mount.region-no-summon", Map.of(),
                            Map.of("name", MountDisplay.name(mount, config)));
                    default -> {
                    }
                }
            });
        });
    }

    private void toggleFavorite(Player player, Mount mount, MountOptionsMenu.Origin origin) {
        // The flag is flipped on the menu's record and, when the mount is summoned, on its live
        // record too. Without the second write, a later despawn save would restore the old value.
        boolean nowFavorite = !mount.isFavorite();
        mount.setFavorite(nowFavorite);
        // A summoned mount's live record is the one its despawn saves.
        SummonedMount live = mountService.summoned(mount.getId());
        if (live != null) {
            live.getMount().setFavorite(nowFavorite);
        }
        mount.setUpdatedAt(System.currentTimeMillis());
        // Copied on the main thread, so the async save writes this exact state even if the mount
        // is changed again before the save runs.
        Mount snapshot = mount.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> mounts.save(snapshot));
        messages.send(player, nowFavorite ? "options.favorited" : "options.unfavorited", Map.of(),
                Map.of("name", MountDisplay.name(mount, config)));
        optionsMenu.open(player, mount, origin);
    }

    private void store(Player player, Mount mount) {
        // Item-anchored mounts take the return path, which needs a free stall slot and consumes
        // the token. All other mounts are despawned to the stall and saved right away.
        if (mount.getAnchor() == MountAnchor.ITEM) {
            returnItemMountToStall(player, mount);
            return;
        }
        // A spawned mount is despawned, and its live record is the one anchored to the stall.
        Mount target = StallListener.despawnToStall(mountService, mount);
        Mount snapshot = target.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> mounts.save(snapshot));
        messages.send(player, "options.stored", Map.of(), Map.of("name", MountDisplay.name(target, config)));
        player.closeInventory();
    }

    /**
     * Converts an item mount back into a stall-only mount. Returning the horse to its stall occupies
     * a stall slot, so it requires a free slot and consumes the inventory item token.
     */
    private void returnItemMountToStall(Player player, Mount mount) {
        UUID owner = player.getUniqueId();
        // Unlocked slots are worked out on the main thread from the player's permissions. Only the
        // count of stall-anchored mounts is read asynchronously.
        int unlocked = unlockedSlots(player);
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            int stallCount = mounts.countByOwnerAndAnchor(owner, MountAnchor.STALL);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // The free-slot check comes before the token is consumed, so a player with a full
                // stall keeps their item and the mount keeps its item anchor.
                if (!SlotCapacity.hasFreeStallSlot(unlocked, stallCount)) {
                    messages.send(player, "stall.return-no-slot");
                    return;
                }
                // If no linked item is found, nothing is despawned or saved and the mount stays
                // item-anchored.
                if (!consumeToken(player, mount.getId())) {
                    messages.send(player, "stall.return-failed");
                    return;
                }
                // Anchored and saved from the live record when summoned, as in the store path.
                Mount target = StallListener.despawnToStall(mountService, mount);
                Mount snapshot = target.copy();
                plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> mounts.save(snapshot));
                messages.send(player, "stall.returned", Map.of(), Map.of("name", MountDisplay.name(target, config)));
                player.closeInventory();
            });
        });
    }

    /** Removes one item linked to the mount from the player's inventory; returns whether one was found. */
    private boolean consumeToken(Player player, UUID mountId) {
        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack stack = contents[i];
            // A stack matches only when the mount id it carries equals this mount's id. Stacks
            // with no linked mount, or a different one, are skipped.
            if (stack == null || horseItemProtection.mountId(stack).filter(mountId::equals).isEmpty()) {
                continue;
            }
            // One item is removed from the first matching stack. A remaining count of 0 clears the
            // slot.
            int remaining = stack.getAmount() - 1;
            if (remaining <= 0) {
                player.getInventory().setItem(i, null);
            } else {
                stack.setAmount(remaining);
            }
            return true;
        }
        return false;
    }

    /**
     * Stall slots the player currently has unlocked, from their granted permissions, the configured
     * default and their extra slots.
     */
    private int unlockedSlots(Player player) {
        List<String> granted = new ArrayList<>();
        // Only permissions whose value is true are passed on. Negated permissions are not counted
        // as granted.
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()){
            if(info.getValue())
                granted.add(info.getPermission());
        }
        int extra = playerSlots.getExtraSlots(player.getUniqueId());
        // SlotCapacity combines the granted permission names, the configured default slot count
        // and the player's stored extra slots into one total.
        return SlotCapacity.unlocked(granted, config.getStallDefaultSlots(), extra);
    }

    private void release(Player player, Mount mount) {
        UUID mountId = mount.getId();
        // The mount is despawned and the player is told before the record is deleted. Its live
        // record is saved on this thread, so that save cannot land after the delete and undo it.
        if (mountService.summoned(mountId) != null) {
            mountService.despawnSync(mountId);
        }
        messages.send(player, "options.released", Map.of(), Map.of("name", MountDisplay.name(mount, config)));
        // The delete runs asynchronously, and the stall menu is opened at page 0 only after the
        // delete has run, back on the main thread.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            mounts.delete(mountId);
            plugin.getServer().getScheduler().runTask(plugin, () -> stallMenu.open(player, 0));
        });
    }
}
