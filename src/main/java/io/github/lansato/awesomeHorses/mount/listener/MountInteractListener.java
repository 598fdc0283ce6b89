/*
 * Routes player interactions with mount items, summoned mount entities and horse inventories into
 * the plugin's services. Right-clicking a tagged item loads the mount from the repository off the
 * main thread, then returns to the main thread to open the management menu (when sneaking) or
 * summon the mount. Right-clicking a live mount tries, in turn, EXP feeding, level-up feeding,
 * healing, a gear hint, the sneak menu and riding, and each path checks its own permission or
 * access rule. Opening a tagged horse's vanilla inventory is cancelled and replaced by the
 * management menu one tick later.
 */
package io.github.lansato.awesomeHorses.mount.listener;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.api.item.ResolvedItem;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.gui.MountDisplay;
import io.github.lansato.awesomeHorses.gui.MountManagementMenu;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.HorseItemFactory;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.mount.MountAccess;
import io.github.lansato.awesomeHorses.mount.MountCapacity;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.TrustRepository;
import io.github.lansato.awesomeHorses.region.RegionAction;
import io.github.lansato.awesomeHorses.region.RegionGuard;
import io.github.lansato.awesomeHorses.trade.MountLockService;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Wires vanilla interactions to the plugin: the mount item (sneak-right-click opens the menu,
 * right-click summons), interaction with a summoned mount (feeding, healing, management menu)
 * and trusted/owner riding.
 */
public final class MountInteractListener implements Listener {

    private final JavaPlugin plugin;
    private final MountKeys keys;
    private final MountRepository mounts;
    private final TrustRepository trusts;
    private final MessageService messages;
    private final MountService mountService;
    private final MountManagementMenu managementMenu;
    private final ConfigService config;
    private final ItemCatalog catalog;
    private final ItemResolverRegistry resolvers;
    private final RegionGuard regionGuard;
    private final HorseItemFactory itemFactory;
    /**
     * Consulted so a locked mount can neither have its menu opened from the item nor be summoned.
     */
    private final MountLockService lockService;
    /**
     * Governs the management menu only; riding, healing, feeding and summoning use the static
     * MountAccess checks instead.
     */
    private final MountAccessService mountAccess;

    public MountInteractListener(@NotNull JavaPlugin plugin,
                                 @NotNull MountKeys keys,
                                 @NotNull MountRepository mounts,
                                 @NotNull TrustRepository trusts,
                                 @NotNull MessageService messages,
                                 @NotNull MountService mountService,
                                 @NotNull MountManagementMenu managementMenu,
                                 @NotNull ConfigService config,
                                 @NotNull ItemCatalog catalog,
                                 @NotNull ItemResolverRegistry resolvers,
                                 @NotNull RegionGuard regionGuard,
                                 @NotNull HorseItemFactory itemFactory,
                                 @NotNull MountLockService lockService,
                                 @NotNull MountAccessService mountAccess) {
        this.plugin = plugin;
        this.keys = keys;
        this.mounts = mounts;
        this.trusts = trusts;
        this.messages = messages;
        this.mountService = mountService;
        this.managementMenu = managementMenu;
        this.config = config;
        this.catalog = catalog;
        this.resolvers = resolvers;
        this.regionGuard = regionGuard;
        this.itemFactory = itemFactory;
        this.lockService = lockService;
        this.mountAccess = mountAccess;
    }

    /** Mount item use: sneak-right-click opens the menu, right-click summons. */
    @EventHandler
    public void onRightClickItem(@NotNull PlayerInteractEvent event) {
        Action action = event.getAction();
        // Only right clicks are handled; left clicks and physical actions pass through untouched.
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        if (item == null) {
            return;
        }
        Optional<UUID> mountId = keys.readMountId(item);
        if (mountId.isEmpty()) {
            return; // not a mount item; leave normal item interaction alone
        }
        // Cancelled before the permission check, so a mount item never performs its vanilla use,
        // even for players without permission.
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (!player.hasPermission("awesomehorses.player.use")) {
            messages.send(player, "general.no-permission");
            return;
        }
        if (player.isSneaking()) {
            loadAndOpenMenu(player, mountId.get());
        } else {
            loadAndSummon(player, mountId.get());
        }
    }

    /** Right-click on a summoned mount: feed, heal, open the management menu or ride. */
    @EventHandler
    public void onRightClickEntity(@NotNull PlayerInteractEntityEvent event) {
        Optional<UUID> mountId = keys.readMountId(event.getRightClicked());
        if (mountId.isEmpty()) {
            return;
        }
        Player player = event.getPlayer();
        SummonedMount summoned = mountService.summoned(mountId.get());
        // A tagged entity with no live summoned record is not cancelled, so vanilla handles the
        // click.
        if (summoned == null) {
            return;
        }
        // The host fires this once per hand, and the checks below read the main hand, so the
        // off-hand click is cancelled and not handled a second time.
        if (event.getHand() != EquipmentSlot.HAND) {
            event.setCancelled(true);
            return;
        }
        // Feeding items take priority over riding.
        ItemStack hand = player.getInventory().getItemInMainHand();
        // The held item is resolved once and its role picks the handler. Every feed and heal
        // branch requires not sneaking, so a sneak click always reaches the menu branch even while
        // holding food.
        Optional<ResolvedItem> resolved = resolvers.resolve(hand);
        if (!player.isSneaking() && resolved.isPresent() && resolved.get().getRole() == ItemRole.EXP) {
            event.setCancelled(true);
            feedExp(player, summoned, resolved.get(), hand);
            return;
        }
        if (!player.isSneaking() && resolved.isPresent() && resolved.get().getRole() == ItemRole.LEVEL_UP) {
            event.setCancelled(true);
            feedLevelUp(player, summoned, resolved.get(), hand);
            return;
        }
        // Healing item restores the mount's HP.
        if (!player.isSneaking() && resolved.isPresent() && resolved.get().getRole() == ItemRole.HEAL) {
            event.setCancelled(true);
            healWithItem(player, summoned, resolved.get(), hand);
            return;
        }
        // Vanilla gear is managed through the GUI, so point the player at the menu.
        if (!player.isSneaking() && isVanillaGear(player.getInventory().getItemInMainHand().getType())) {
            event.setCancelled(true);
            messages.send(player, "mount.use-gui");
            return;
        }
        if (player.isSneaking()) {
            // Sneak + right-click is reserved for the management menu (managers).
            event.setCancelled(true);
            if (!player.hasPermission("awesomehorses.player.use")) {
                messages.send(player, "general.no-permission");
                return;
            }
            // The management menu uses the access service, which may allow a different set of
            // players than the ride check further down.
            if (!mountAccess.allows(player.getUniqueId(), summoned.getMount(), MountAction.OPEN_MANAGEMENT)) {
                messages.send(player, "mount.not-owner");
                return;
            }
            managementMenu.open(player, summoned.getMount(),
                    MountEquipment.fromJson(summoned.getMount().getEquipmentJson()));
            return;
        }
        // Plain right-click (no sneak) on the summoned mount = jump on / add a passenger (riders).
        if (!player.hasPermission("awesomehorses.player.ride")) {
            event.setCancelled(true);
            messages.send(player, "general.no-permission");
            return;
        }
        // Riding access is distinct from managing: the owner and trusted players may ride a
        // summoned mount.
        if (!MountAccess.canRide(player.getUniqueId(), summoned.getMount().getOwnerUuid(), summoned.getTrusted())) {
            event.setCancelled(true);
            messages.send(player, "mount.no-ride-permission");
            return;
        }
        // A saddle may be required to ride.
        MountEquipment equipment = MountEquipment.fromJson(summoned.getMount().getEquipmentJson());
        // The saddle is read from the stored equipment JSON, not from the entity's own inventory.
        if (config.isRequireSaddleToRide() && equipment.get(ItemRole.SADDLE).isEmpty()) {
            event.setCancelled(true);
            messages.send(player, "mount.needs-saddle");
            return;
        }
        // The region is checked at the player's location, not the mount's.
        if (!regionGuard.allows(player, player.getLocation(), RegionAction.RIDE)) {
            event.setCancelled(true);
            messages.send(player, "mount.region-no-ride");
            return;
        }
        Entity mountEntity = event.getRightClicked();
        List<Entity> passengers = mountEntity.getPassengers();
        if (passengers.contains(player)) {
            // Returns without cancelling and without updating the last-used time.
            return; // already riding; let vanilla handle the click
        }
        // Respect the mount type's and the equipped saddle's passenger capacity.
        int maxPassengers = MountCapacity.maxPassengers(summoned.getMount().getType(),
                hasDuoSaddle(equipment));
        // With a capacity of 2 and one rider, a second player gets through and a third is refused
        // with the full message.
        if (passengers.size() >= maxPassengers) {
            event.setCancelled(true);
            messages.send(player, "mount.full");
            return;
        }
        // On an empty mount the event stays uncancelled, so vanilla seats the first rider. Camels
        // are also left to vanilla when they already have a rider, and every other type gets the
        // extra rider added directly.
        if (!passengers.isEmpty() && !(mountEntity instanceof Camel)) {
            // First rider mounts normally; a further rider is added as a passenger.
            event.setCancelled(true);
            mountEntity.addPassenger(player);
        }
        // Reached on every click that is not refused, including the uncancelled vanilla paths.
        summoned.setLastUsedMillis(System.currentTimeMillis());
    }

    /** Heals the mount with a healing item, consuming one and restoring the catalog-configured HP. */
    private void healWithItem(Player player, SummonedMount summoned, ResolvedItem resolved, ItemStack hand) {
        Mount mount = summoned.getMount();
        // Anyone allowed to ride this mount may heal it.
        if (!MountAccess.canRide(player.getUniqueId(), mount.getOwnerUuid(), summoned.getTrusted())) {
            messages.send(player, "mount.no-ride-permission");
            return;
        }
        // A full-health mount is refused before the definition is read, so nothing is consumed.
        if (mountService.isFullHealth(summoned)) {
            messages.send(player, "mount.heal-full", Map.of(),
                    Map.of("name", MountDisplay.name(mount, config)));
            return;
        }
        ItemDefinition definition = catalog.get(resolved.getDefinitionId());
        double amount = definition != null ? definition.heal() : 0;
        // A missing definition or a non-positive heal value returns silently and keeps the item.
        if (amount <= 0) {
            return;
        }
        double restored = mountService.healLiving(summoned, amount);
        consumeOne(player, hand);
        // Reports the value healLiving returned, not the configured heal amount.
        messages.send(player, "mount.healed-hp", Map.of("amount", formatAmount(restored)),
                Map.of("name", MountDisplay.name(mount, config)));
    }

    /** Grants the item's EXP to the mount, consuming one item. */
    private void feedExp(Player player, SummonedMount summoned, ResolvedItem resolved, ItemStack hand) {
        Mount mount = summoned.getMount();
        // Feeding EXP is owner-only.
        if (!MountAccess.isOwner(player.getUniqueId(), mount.getOwnerUuid())) {
            messages.send(player, "mount.not-owner");
            return;
        }
        // At or above the mount's level cap the item is kept and the player is told it is maxed.
        if (mount.getLevel() >= mountService.maxLevelFor(mount)) {
            messages.send(player, "mount.exp-max", Map.of(),
                    Map.of("name", MountDisplay.name(mount, config)));
            return;
        }
        ItemDefinition definition = catalog.get(resolved.getDefinitionId());
        long amount = definition != null ? definition.exp() : 0L;
        if (amount <= 0) {
            return;
        }
        // The item is consumed only after the grant, and the message reports the configured
        // amount.
        mountService.grantExp(summoned, amount);
        consumeOne(player, hand);
        messages.send(player, "mount.exp-gained", Map.of("amount", Long.toString(amount)),
                Map.of("name", MountDisplay.name(mount, config)));
    }

    /**
     * Advances the mount a fixed number of whole levels, consuming the item only when at least one
     * level was actually gained.
     */
    private void feedLevelUp(Player player, SummonedMount summoned, ResolvedItem resolved, ItemStack hand) {
        Mount mount = summoned.getMount();
        if (!MountAccess.isOwner(player.getUniqueId(), mount.getOwnerUuid())) {
            messages.send(player, "mount.not-owner");
            return;
        }
        if (mount.getLevel() >= mountService.maxLevelFor(mount)) {
            messages.send(player, "mount.exp-max", Map.of(),
                    Map.of("name", MountDisplay.name(mount, config)));
            return;
        }
        ItemDefinition definition = catalog.get(resolved.getDefinitionId());
        int levels = definition != null ? definition.levels() : 0;
        if (levels <= 0) {
            return;
        }
        // grantLevels returns how many levels were applied; when that is zero the item is kept. No
        // message is sent from here.
        int gained = mountService.grantLevels(summoned, levels);
        if (gained <= 0) {
            return;
        }
        consumeOne(player, hand);
    }

    /** Formats a health amount without a trailing decimal for whole numbers (e.g. {@code "8"}). */
    private String formatAmount(double value) {
        // Whole values print as integers and others with one decimal: 8.0 gives "8", 2.25 gives
        // "2.3". Locale.ROOT keeps a dot as the separator whatever the server locale.
        return value == Math.rint(value) ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /**
     * Removes one from the held stack, so a stack of 5 becomes 4 and a stack of 1 clears the hand.
     * The stack is written back to the main hand afterwards.
     */
    private void consumeOne(Player player, ItemStack hand) {
        int amount = hand.getAmount();
        if (amount <= 1) {
            player.getInventory().setItemInMainHand(null);
        } else {
            hand.setAmount(amount - 1);
            player.getInventory().setItemInMainHand(hand);
        }
    }

    /** True for the vanilla horse gear items the mount GUI manages. */
    private boolean isVanillaGear(Material material) {
        // Covers only the saddle, the chest and the four horse armour materials; any other
        // material returns false.
        return switch (material) {
            case SADDLE, CHEST, LEATHER_HORSE_ARMOR, IRON_HORSE_ARMOR,
                    GOLDEN_HORSE_ARMOR, DIAMOND_HORSE_ARMOR -> true;
            default -> false;
        };
    }

    private boolean hasDuoSaddle(MountEquipment equipment) {
        // Yields false when no saddle is equipped, and also when the catalog has no definition for
        // its id, because a null from map leaves the Optional empty.
        return equipment.get(ItemRole.SADDLE)
                .map(catalog::get)
                .map(def -> def.hasFlag("DUO"))
                .orElse(false);
    }

    /** Opening the vanilla inventory of a managed mount opens our GUI instead. */
    @EventHandler
    public void onInventoryOpen(@NotNull InventoryOpenEvent event) {
        // Only inventories held by AbstractHorse entities are considered.
        if (!(event.getInventory().getHolder() instanceof AbstractHorse horse)) {
            return;
        }
        keys.readMountId(horse).ifPresent(mountId -> {
            // Cancelled for every tagged horse, even when the opener is not a player, lacks
            // permission, or the mount is not live, so the vanilla inventory never opens.
            event.setCancelled(true);
            if (!(event.getPlayer() instanceof Player player)) {
                return;
            }
            SummonedMount summoned = mountService.summoned(mountId);
            if (summoned == null || !player.hasPermission("awesomehorses.player.use")) {
                return;
            }
            Mount mount = summoned.getMount();
            if (!mountAccess.allows(player.getUniqueId(), mount, MountAction.OPEN_MANAGEMENT)) {
                messages.send(player, "mount.not-owner");
                return;
            }
            // Defer so the cancellation settles before the menu opens.
            plugin.getServer().getScheduler().runTask(plugin, () -> managementMenu.open(player, mount,
                    MountEquipment.fromJson(mount.getEquipmentJson())));
        });
    }

    /**
     * The repository read runs off the main thread, and the result is handled back on the main
     * thread. There, a live summoned record, if one exists, is used instead of the loaded copy.
     */
    private void loadAndOpenMenu(Player player, UUID mountId) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Optional<Mount> loaded = mounts.findById(mountId);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                // A summoned mount is edited through its live record, which its despawn saves.
                SummonedMount live = mountService.summoned(mountId);
                Optional<Mount> mount = live != null ? Optional.of(live.getMount()) : loaded;
                if (mount.isEmpty()) {
                    messages.send(player, "mount.not-found");
                    return;
                }
                if (!mountAccess.allows(player.getUniqueId(), mount.get(), MountAction.OPEN_MANAGEMENT)) {
                    messages.send(player, "mount.not-owner");
                    return;
                }
                // A locked mount refuses the menu, even for its owner.
                if (lockService.isLocked(mount.get().getId())) {
                    messages.send(player, "mount.listed-for-sale", Map.of(),
                            Map.of("name", MountDisplay.name(mount.get(), config)));
                    return;
                }
                // Updates the player's mount item before the menu opens, in the player's resolved
                // language.
                itemFactory.refreshInInventory(player, mount.get(), messages.resolveLanguage(player));
                managementMenu.open(player, mount.get(), MountEquipment.fromJson(mount.get().getEquipmentJson()));
            });
        });
    }

    private void loadAndSummon(Player player, UUID mountId) {
        // Both reads run off the main thread, and the trust list is queried only when the mount
        // exists. summonLoaded then runs on the main thread with the results.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Optional<Mount> mount = mounts.findById(mountId);
            Set<UUID> trusted = mount.isPresent() ? trusts.getTrusted(mountId) : Set.of();
            plugin.getServer().getScheduler().runTask(plugin, () -> summonLoaded(player, mount.orElse(null), trusted));
        });
    }

    /**
     * The checks run in order: missing mount, owner, lock, then injury, and each refusal sends one
     * message and stops before summon is called.
     */
    private void summonLoaded(Player player, Mount mount, Set<UUID> trusted) {
        if (mount == null) {
            messages.send(player, "mount.not-found");
            return;
        }
        // Summoning is owner-only; trusted players may ride a summoned mount but cannot summon it.
        if (!MountAccess.isOwner(player.getUniqueId(), mount.getOwnerUuid())) {
            messages.send(player, "mount.not-owner");
            return;
        }
        if (lockService.isLocked(mount.getId())) {
            messages.send(player, "mount.listed-for-sale", Map.of(),
                    Map.of("name", MountDisplay.name(mount, config)));
            return;
        }
        if (mountService.isInjured(mount)) {
            // Item-only revival gets a message without a countdown; otherwise the player is told
            // how many seconds of injury remain.
            if (mountService.requiresReviveItem(mount)) {
                messages.send(player, "mount.injured-item-only", Map.of(),
                        Map.of("name", MountDisplay.name(mount, config)));
            } else {
                messages.send(player, "mount.injured", Map.of(
                        "seconds", Long.toString(mountService.injuredSecondsRemaining(mount))),
                        Map.of("name", MountDisplay.name(mount, config)));
            }
            return;
        }
        switch (mountService.summon(player, mount, trusted)) {
            // A successful summon and a recall are reported the same way, and both refresh the
            // held mount item.
            case SUMMONED, RECALLED -> {
                messages.send(player, "mount.summoned", Map.of(),
                        Map.of("name", MountDisplay.name(mount, config)));
                // Refresh the mount item held by the player.
                itemFactory.refreshInInventory(player, mount, messages.resolveLanguage(player));
            }
            // The message shows the player's maximum number of concurrent summons.
            case LIMIT_REACHED -> messages.send(player, "mount.summon-limit",
                    Map.of("max", Integer.toString(mountService.maxConcurrentSummons(player))));
            case CANCELLED -> messages.send(player, "mount.summon-cancelled");
            case REGION_DENIED -> messages.send(player, "mount.region-no-summon", Map.of(),
                    Map.of("name", MountDisplay.name(mount, config)));
            // Any other outcome sends nothing.
            default -> { }
        }
    }
}
