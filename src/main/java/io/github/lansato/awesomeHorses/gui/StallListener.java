package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.StallAction;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.api.item.ResolvedItem;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.SlotCapacity;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.HorseItemFactory;
import io.github.lansato.awesomeHorses.item.HorseItemProtection;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSettingsRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSlotRepository;
import io.github.lansato.awesomeHorses.persistence.TrustRepository;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Routes clicks and drags inside the Stall GUI. The view is fully read-only: every click
 * and every drag into the top inventory is cancelled, so nothing can ever move between panels. Actions only
 * run from declared slots; content slots respond to the player's cursor:
 * <ul>
 *   <li>left-click a mount &rarr; summon (or recall);
 *   <li>right-click a mount &rarr; open its options;
 *   <li>shift-click a mount &rarr; take it out and receive it as a horse item, removing it from the stall;
 *   <li>cursor holds a slot item and a locked cell is clicked &rarr; redeem it for one extra slot;
 *   <li>cursor holds this player's horse item and an unlocked empty cell is clicked &rarr; return it to the
 *   stall (consumed).
 * </ul>
 */
public final class StallListener implements Listener {

    private final JavaPlugin plugin;
    private final MountRepository mounts;
    private final PlayerSlotRepository playerSlots;
    private final PlayerSettingsRepository playerSettings;
    private final TrustRepository trusts;
    private final MountService mountService;
    private final MessageService messages;
    private final HorseItemFactory horseItemFactory;
    private final ItemResolverRegistry resolvers;
    private final StallMenu stallMenu;
    private final MountOptionsMenu optionsMenu;
    private final ConfigService config;
    private final HorseItemProtection horseItemProtection;

    public StallListener(@NotNull JavaPlugin plugin, @NotNull MountRepository mounts,
            @NotNull PlayerSlotRepository playerSlots, @NotNull PlayerSettingsRepository playerSettings,
            @NotNull TrustRepository trusts, @NotNull MountService mountService,
            @NotNull MessageService messages, @NotNull HorseItemFactory horseItemFactory,
            @NotNull ItemResolverRegistry resolvers, @NotNull StallMenu stallMenu,
            @NotNull MountOptionsMenu optionsMenu, @NotNull ConfigService config,
            @NotNull HorseItemProtection horseItemProtection) {
        this.plugin = plugin;
        this.mounts = mounts;
        this.playerSlots = playerSlots;
        this.playerSettings = playerSettings;
        this.trusts = trusts;
        this.mountService = mountService;
        this.messages = messages;
        this.horseItemFactory = horseItemFactory;
        this.resolvers = resolvers;
        this.stallMenu = stallMenu;
        this.optionsMenu = optionsMenu;
        this.config = config;
        this.horseItemProtection = horseItemProtection;
    }

    @EventHandler
    public void onClick(@NotNull InventoryClickEvent event) {
        // Only views whose top inventory is held by a StallHolder are handled; every other
        // inventory passes through untouched.
        if (!(event.getInventory().getHolder() instanceof StallHolder holder)) {
            return;
        }
        // Every action below needs a Player, so any other clicker is just blocked.
        if (!(event.getWhoClicked() instanceof Player player)) {
            event.setCancelled(true);
            return;
        }

        int rawSlot = event.getRawSlot();
        int topSize = event.getView().getTopInventory().getSize();
        // Raw slots at or past the top size belong to the player's own inventory in the lower half
        // of the view.
        if (rawSlot >= topSize) {
            // The player's own inventory: block shift-injection, allow normal in-inventory management.
            if (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK) {
                event.setCancelled(true);
            }
            return;
        }

        // The entire top inventory is always read-only.
        event.setCancelled(true);
        // A negative raw slot is a click outside the inventory grid; it has already been cancelled
        // and has no target.
        if (rawSlot < 0) {
            return;
        }

        StallAction action = holder.actionAt(rawSlot);
        if (action != null) {
            switch (action) {
                case PREVIOUS_PAGE -> {
                    // Page 0 is the first page, so there is nothing before it.
                    if (holder.page() > 0) {
                        stallMenu.open(player, holder.page() - 1, holder.sort());
                    }
                }
                case NEXT_PAGE -> {
                    if (holder.hasNextPage()) {
                        stallMenu.open(player, holder.page() + 1, holder.sort());
                    }
                }
                case SORT_CYCLE -> {
                    StallSort next = holder.sort().next();
                    UUID uuid = player.getUniqueId();
                    // The sort choice is saved off the main thread and the menu reopens at once
                    // with it, starting again from page 0. The uuid is read first so the task does
                    // not touch the Player.
                    plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                            () -> playerSettings.setStallSort(uuid, next.key()));
                    stallMenu.open(player, 0, next);
                }
            }
            return;
        }

        Mount mount = holder.mountAt(rawSlot);
        if (mount == null) {
            // An empty cell: past this player's unlocked capacity it can be redeemed with a slot item on the
            // cursor; within it, a horse item on the cursor is returned to the stall.
            Integer globalIndex = holder.contentGlobalIndex(rawSlot);
            if (globalIndex == null) {
                return; // decoration
            }
            // Global indices below unlockedSlots are usable cells. For example, with 5 unlocked,
            // indices 0 to 4 accept a returned horse item and 5 onward can only be redeemed.
            if (globalIndex >= holder.unlockedSlots()) {
                if (isSlotItem(event.getCursor())) {
                    redeemSlot(player, holder);
                }
            } else if (horseItemProtection.isHorseItem(event.getCursor())) {
                returnToStall(player, holder, event.getCursor());
            }
            return;
        }

        // Shift is checked before right-click, so shift+right-click takes the mount out rather
        // than opening its options.
        if (event.isShiftClick()) {
            takeAsItem(player, holder, mount);
        } else if (event.isRightClick()) {
            // Right-click opens the mount's options.
            optionsMenu.open(player, mount);
        } else {
            summon(player, mount);
        }
    }

    @EventHandler
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof StallHolder)) {
            return;
        }
        int topSize = event.getView().getTopInventory().getSize();
        // Cancel any drag that touches the GUI at all — so not even a painted filler cell can swallow an item.
        for (int rawSlot : event.getRawSlots()) {
            if (rawSlot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }

    /** Whether the stack is a registered ({@link ItemRole#SLOT}) stock item. */
    private boolean isSlotItem(ItemStack stack) {
        // An empty or air cursor is never a slot item and is not passed to the resolvers.
        if (stack == null || stack.getType().isAir()) {
            return false;
        }
        Optional<ResolvedItem> resolved = resolvers.resolve(stack);
        return resolved.isPresent() && resolved.get().getRole() == ItemRole.SLOT;
    }

    /**
     * Redeems one slot item on the cursor (consuming it) for one extra stall capacity, then refreshes. Refuses
     * once the player has reached their configured slot cap; a negative cap means no limit.
     */
    private void redeemSlot(Player player, StallHolder holder) {
        int max = config.getMaxMountsPerPlayer();
        // For example, with max 10 and 10 unlocked the redeem is refused; with max -1 the check is
        // skipped.
        if (max >= 0 && holder.unlockedSlots() >= max) {
            messages.send(player, "stall.slot.maxed", Map.of("max", Integer.toString(max)));
            return;
        }
        // The item is taken from the cursor on the main thread before the extra slot is stored
        // asynchronously. Page and sort are captured now for the reopen that follows.
        consumeOneFromCursor(player);
        holder.addUnlockedSlot();
        int page = holder.page();
        StallSort sort = holder.sort();
        UUID uuid = player.getUniqueId();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            playerSlots.addExtraSlots(uuid, 1);
            // Messaging and reopening the menu go back to the main thread after the slot is
            // stored.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                messages.send(player, "stall.slot.unlocked");
                stallMenu.open(player, page, sort);
            });
        });
    }

    /**
     * Returns this player's own horse item: loads the mount, checks a free stall slot exists, then removes the
     * mount from the world if summoned and sets it back to STALL. The cursor item is consumed and the stall
     * refreshed. Refuses mounts this player doesn't own or that aren't currently held as an item.
     */
    private void returnToStall(Player player, StallHolder holder, ItemStack token) {
        // A horse item without a readable mount id is ignored without a message.
        UUID mountId = horseItemProtection.mountId(token).orElse(null);
        if (mountId == null) {
            return;
        }
        UUID owner = player.getUniqueId();
        // Holder values are copied out on the main thread before the asynchronous lookup.
        int page = holder.page();
        StallSort sort = holder.sort();
        int unlocked = holder.unlockedSlots();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Mount mount = mounts.findById(mountId).orElse(null);
            // The owner and the ITEM anchor are checked against the stored record, not the token.
            // The occupied count is taken even when the record is invalid.
            boolean valid = mount != null && mount.getOwnerUuid().equals(owner)
                    && mount.getAnchor() == MountAnchor.ITEM;
            int occupied = mounts.countByOwnerAndAnchor(owner, MountAnchor.STALL);
            plugin.getServer().getScheduler().runTask(plugin, () ->
                    applyReturnToStall(player, mount, valid, unlocked, occupied, mountId, page, sort));
        });
    }

    private void applyReturnToStall(Player player, Mount mount, boolean valid, int unlocked, int occupied,
            UUID mountId, int page, StallSort sort) {
        if (!valid) {
            messages.send(player, "stall.return-failed");
            return;
        }
        // unlocked comes from the holder when the click happened, and occupied from the stored
        // STALL count.
        if (!SlotCapacity.hasFreeStallSlot(unlocked, occupied)) {
            messages.send(player, "stall.return-no-slot");
            return;
        }
        // The cursor may have changed during the async lookup; only act if it still holds this mount's item.
        if (!mountId.equals(horseItemProtection.mountId(player.getItemOnCursor()).orElse(null))) {
            stallMenu.open(player, page, sort);
            return;
        }
        Mount target = despawnToStall(mountService, mount);
        consumeOneFromCursor(player);
        messages.send(player, "stall.returned", Map.of(),
                Map.of("name", MountDisplay.name(target, config)));
        // Persist a copy of the stall state off-thread.
        Mount snapshot = target.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            mounts.save(snapshot);
            plugin.getServer().getScheduler().runTask(plugin, () -> stallMenu.open(player, page, sort));
        });
    }

    /**
     * Anchors a mount to the stall and despawns it when summoned. The live summoned record is
     * preferred over the loaded one and captured before despawn, so that the despawn's save and the
     * caller's save of the returned record write the same state.
     */
    static @NotNull Mount despawnToStall(@NotNull MountService mountService, @NotNull Mount loaded) {
        SummonedMount summoned = mountService.summoned(loaded.getId());
        Mount target = anchorToStall(loaded, summoned != null ? summoned.getMount() : null, System.currentTimeMillis());
        if (summoned != null) {
            mountService.despawn(loaded.getId());
        }
        return target;
    }

    /**
     * Returns the authoritative record to store in the stall when a mount is returned. The live {@code summoned}
     * record — which carries owned state (e.g. a mid-session rename) — takes precedence over a possibly stale
     * {@code loaded} copy; {@code loaded} is only the fallback when the mount wasn't summoned. The record is
     * anchored to {@link MountAnchor#STALL} and stamped {@code updatedAt = now}.
     *
     * @return the anchored mount (the same instance, mutated in place)
     */
    static @NotNull Mount anchorToStall(@NotNull Mount loaded, Mount summonedRecord, long now) {
        // Whichever record is chosen is changed in place, so a live summoned record also ends up
        // with the STALL anchor.
        Mount target = summonedRecord != null ? summonedRecord : loaded;
        target.setAnchor(MountAnchor.STALL);
        target.setUpdatedAt(now);
        return target;
    }

    /** Removes one item from the cursor, returning the remainder (if any) to the player's inventory. */
    private void consumeOneFromCursor(Player player) {
        ItemStack cursor = player.getItemOnCursor();
        int remaining = cursor.getAmount() - 1;
        // The cursor is cleared completely, so any leftover goes to the inventory, not back to the
        // cursor. With 3 on the cursor, 2 are re-added; with 1, nothing is.
        player.setItemOnCursor(null);
        if (remaining > 0) {
            ItemStack rest = cursor.clone();
            rest.setAmount(remaining);
            // addItem returns the stacks that did not fit; those are dropped at the player's feet
            // so nothing is lost.
            player.getInventory().addItem(rest).values()
                    .forEach(overflow -> player.getWorld().dropItemNaturally(player.getLocation(), overflow));
        }
    }

    private void summon(Player player, Mount mount) {
        UUID mountId = mount.getId();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // Trusted players are loaded off the main thread; the injury check and the summon
            // itself run back on the main thread.
            Set<UUID> trusted = trusts.getTrusted(mountId);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // Injury is checked only after the asynchronous load, so the state at that moment
                // decides.
                if (mountService.isInjured(mount)) {
                    // Mounts that need a revive item point to it; others show the remaining seconds.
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
                switch (mountService.summon(player, mount, trusted)) {
                    case SUMMONED, RECALLED -> {
                        messages.send(player, "mount.summoned", Map.of(),
                                Map.of("name", MountDisplay.name(mount, config)));
                        // The inventory closes only after a successful summon or recall; failures
                        // leave the stall open.
                        player.closeInventory();
                    }
                    case LIMIT_REACHED -> messages.send(player, "mount.summon-limit",
                            Map.of("max", Integer.toString(mountService.maxConcurrentSummons(player))));
                    case CANCELLED -> messages.send(player, "mount.summon-cancelled");
                    // Any other result ends silently.
                    default -> {
                    }
                }
            });
        });
    }

    private void takeAsItem(Player player, StallHolder holder, Mount mount) {
        // A second click before the menu reopens finds this mount already taken out.
        if (mount.getAnchor() != MountAnchor.STALL) {
            return;
        }
        // Flip to ITEM and hand over the horse item.
        mount.setAnchor(MountAnchor.ITEM);
        // A summoned mount is despawned; its live record, which its despawn saves, is the one
        // handed over and saved below, so both saves write the same state.
        SummonedMount live = mountService.summoned(mount.getId());
        if (live != null) {
            mount = live.getMount();
            mount.setAnchor(MountAnchor.ITEM);
            mountService.despawn(mount.getId());
        }
        mount.setUpdatedAt(System.currentTimeMillis());
        ItemStack item = horseItemFactory.create(mount, messages.resolveLanguage(player));
        // The item is handed over before the save; anything that does not fit is dropped at the
        // player's feet.
        player.getInventory().addItem(item).values()
                .forEach(overflow -> player.getWorld().dropItemNaturally(player.getLocation(), overflow));
        messages.send(player, "stall.taken", Map.of(), Map.of("name", MountDisplay.name(mount, config)));
        int page = holder.page();
        StallSort sort = holder.sort();
        // The save uses a copy, and the menu reopens only once the save has run.
        Mount snapshot = mount.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            mounts.save(snapshot);
            plugin.getServer().getScheduler().runTask(plugin, () -> stallMenu.open(player, page, sort));
        });
    }
}
