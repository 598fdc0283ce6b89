package io.github.lansato.awesomeHorses.trade.integration;

import com.nisovin.shopkeepers.api.ShopkeepersAPI;
import com.nisovin.shopkeepers.api.events.ShopkeeperTradeCompletedEvent;
import com.nisovin.shopkeepers.api.events.ShopkeeperTradeEvent;
import com.nisovin.shopkeepers.api.shopkeeper.player.PlayerShopkeeper;
import com.nisovin.shopkeepers.api.util.UnmodifiableItemStack;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.trade.MountLockService;
import io.github.lansato.awesomeHorses.trade.MountTradeService;
import io.github.lansato.awesomeHorses.trade.ShopIntegration;
import io.github.lansato.awesomeHorses.trade.TransferPermits;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Container;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Integration with the Shopkeepers plugin.
 *
 * <p>Hooked events:
 * <ul>
 *   <li>{@link ShopkeeperTradeEvent} — used to enforce {@code max-mounts-per-player} by cancelling
 *       the trade.</li>
 *   <li>{@link ShopkeeperTradeCompletedEvent} — releases the lock and transfers ownership to the
 *       new owner.</li>
 *   <li>{@link InventoryClickEvent} / {@link InventoryDragEvent} — when a horse-token moves into a
 *       Shopkeepers shop's container, grant a permit, despawn the summoned horse and lock the
 *       mount while it is listed.</li>
 * </ul>
 */
public final class ShopkeepersIntegration implements ShopIntegration, Listener {

    private static final String PLUGIN_NAME = "Shopkeepers";

    private final JavaPlugin plugin;
    private final MountKeys keys;
    private final MountRepository mounts;
    private final MountService mountService;
    private final MountTradeService tradeService;
    private final ConfigService config;
    private final TransferPermits permits;
    private final MountLockService lockService;
    private final Logger logger;

    public ShopkeepersIntegration(@NotNull JavaPlugin plugin,
                                  @NotNull MountKeys keys,
                                  @NotNull MountRepository mounts,
                                  @NotNull MountService mountService,
                                  @NotNull MountTradeService tradeService,
                                  @NotNull ConfigService config,
                                  @NotNull TransferPermits permits,
                                  @NotNull MountLockService lockService,
                                  @NotNull Logger logger) {
        this.plugin = plugin;
        this.keys = keys;
        this.mounts = mounts;
        this.mountService = mountService;
        this.tradeService = tradeService;
        this.config = config;
        this.permits = permits;
        this.lockService = lockService;
        this.logger = logger;
    }

    @Override
    public @NotNull String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public boolean isAvailable() {
        // The integration counts as available whenever a plugin with this name is loaded.
        return Bukkit.getPluginManager().getPlugin(PLUGIN_NAME) != null;
    }

    @Override
    public void enable() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Listeners are registered before locks are rebuilt, so tokens already listed in shops are
        // locked again after a restart.
        reconcileLocks();
    }

    @EventHandler(ignoreCancelled = true)
    public void onTrade(@NotNull ShopkeeperTradeEvent event) {
        Recipient recipient = recipient(event);
        if (recipient == null) return;

        int max = config.getMaxMountsPerPlayer();
        // A negative limit means no cap is enforced.
        if (max < 0) return;
        // The limit counts mounts already owned, so with max 3 a recipient holding 3 is refused
        // and one holding 2 may trade.
        if (mounts.countByOwner(recipient.newOwner()) >= max) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onTradeCompleted(@NotNull ShopkeeperTradeCompletedEvent event) {
        Recipient recipient = recipient(event.getCompletedTrade());
        if (recipient == null) return;

        // Stock has moved to its new holder, so the mount is no longer listed.
        lockService.unlock(recipient.mountId());

        UUID mountId = recipient.mountId();
        UUID newOwner = recipient.newOwner();
        int max = config.getMaxMountsPerPlayer();
        // The mount id, owner and limit are read on the main thread before the async task, which
        // only sees these captured values.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            MountTradeService.Result result = tradeService.transfer(mountId, newOwner, max);
            // A refused transfer is only logged; the trade has already completed and is not rolled
            // back here.
            if (result != MountTradeService.Result.TRANSFERRED) {
                logger.warning("Shopkeepers horse transfer for mount " + mountId
                        + " returned " + result);
            }
        });
    }

    /**
     * Resolves the mount and recipient for a Shopkeepers transaction. Three cases:
     *
     * <ol>
     *   <li><strong>Buying a horse from a player shop:</strong> the customer becomes the owner.
     *       The horse token sits in the result slot.</li>
     *   <li><strong>Selling a horse to a player shop:</strong> the shop's owner becomes the owner.
     *       The horse token sits in one of the offered slots.</li>
     *   <li><strong>Non-horse trade:</strong> no horse token is involved; returns {@code null}.</li>
     * </ol>
     *
     * <p>Admin shops have nothing to track in our domain and return {@code null}.
     */
    private @Nullable Recipient recipient(@NotNull ShopkeeperTradeEvent event) {
        // Admin shops yield null, so they are never capped, unlocked or transferred here.
        if (!(event.getShopkeeper() instanceof PlayerShopkeeper shop)) {
            return null; // admin shop — nothing for us
        }
        // The result slot is checked first, so if both the result and an offered slot hold tokens,
        // the buyer path wins and the customer becomes the owner.
        UUID resultMount = mountId(event.getResultItem());
        if (resultMount != null) {
            return new Recipient(resultMount, event.getPlayer().getUniqueId());
        }
        UUID offeredMount = firstMount(event.getOfferedItem1(), event.getOfferedItem2());
        if (offeredMount != null) {
            // Selling into a shop makes the shop owner, not the clicking player, the new owner.
            return new Recipient(offeredMount, shop.getOwnerUUID());
        }
        return null;
    }


    /** The mount being moved and the player who will own it once the transfer lands. */
    private record Recipient(@NotNull UUID mountId, @NotNull UUID newOwner) {}

    /**
     * Reads the horse-token id off the given item, or {@code null} for slots holding no item or
     * a non-horse item.
     */
    private @Nullable UUID mountId(@Nullable UnmodifiableItemStack stack) {
        // readMountId takes a plain ItemStack, so the unmodifiable stack is copied before reading.
        return stack == null ? null : keys.readMountId(stack.copy()).orElse(null);
    }

    /**
     * Returns the id of the first horse-token among {@code offered1} and {@code offered2}, or
     * {@code null} if neither slot holds one.
     */
    private @Nullable UUID firstMount(@Nullable UnmodifiableItemStack offered1,
                                      @Nullable UnmodifiableItemStack offered2) {
        UUID first = mountId(offered1);
        return first != null ? first : mountId(offered2);
    }

    // ===========================================================================
    // Stock entry: grant + despawn + lock when a horse-token is deposited into a shop container.
    // ===========================================================================

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onStockClick(@NotNull InventoryClickEvent event) {
        // Only players trigger stock handling; other clickers are skipped.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        Inventory top = event.getView().getTopInventory();
        ItemStack token = tokenMovingIntoTop(event, top.getSize());
        if (token == null) return;

        Location location = top.getLocation();
        // Inventories with no block location, and blocks that are no shop's container, are
        // ignored.
        if (location == null || shopContainerAt(location) == null) return;

        keys.readMountId(token).ifPresent(mountId ->
                onTokenEnteringShop(player.getUniqueId(), mountId, location));
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onStockDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // For drags, the old cursor is the stack being spread across the slots.
        if (!isHorseToken(event.getOldCursor())) return;
        Inventory top = event.getView().getTopInventory();
        int size = top.getSize();
        // Raw slots below the top inventory's size belong to the top, e.g. 0 to 26 for a 27-slot
        // chest. A drag counts if any slot it touches is in the top.
        boolean intoTop = event.getRawSlots().stream().anyMatch(slot -> slot < size);
        if (!intoTop) return;

        Location location = top.getLocation();
        if (location == null || shopContainerAt(location) == null) return;
        keys.readMountId(event.getOldCursor()).ifPresent(mountId ->
                onTokenEnteringShop(player.getUniqueId(), mountId, location));
    }

    /**
     * Common follow-up to a confirmed horse-token entry into a Shopkeepers shop's stock:
     *
     * <ol>
     *   <li>Grant the player a transfer permit for the mount.</li>
     *   <li>Despawn the horse if it is currently summoned.</li>
     *   <li>Lock the mount for as long as the token is still listed at the container.</li>
     *   <li>Revoke the permit on the next tick.</li>
     * </ol>
     */
    private void onTokenEnteringShop(UUID player, UUID mountId,
                                     Location containerLocation) {
        permits.grant(player, mountId);

        // Only a summoned horse is despawned; a stored mount is left as is.
        if (mountService.summoned(mountId) != null) {
            mountService.despawn(mountId);
        }

        // The validator is rechecked by the lock service; once the shop is gone or the token has
        // left its container, it returns false.
        lockService.lock(mountId, () -> stillListedAt(containerLocation, mountId));

        // The permit is revoked on the next server tick, so it only covers the click that is being
        // handled now.
        plugin.getServer().getScheduler().runTask(plugin, () -> permits.revoke(player));
    }

    /**
     * Looks up the {@link PlayerShopkeeper} whose container block sits at {@code location}, or
     * {@code null} if no shop owns that block. Iterates the registry on each call.
     */
    private @Nullable PlayerShopkeeper shopContainerAt(@Nullable Location location) {
        if (location == null) return null;
        Block target = location.getBlock();
        // This scans every player shop on each call, which includes every stock click and every
        // lock validation.
        for (PlayerShopkeeper shop : ShopkeepersAPI.getShopkeeperRegistry().getAllPlayerShopkeepers()) {
            Block container = shop.getContainer();
            if (container != null && container.equals(target)) return shop;
        }
        return null;
    }

    /**
     * Validator passed into {@link MountLockService#lock}. Returns true while a player shop still
     * exists at the recorded container and that container still holds the token.
     */
    private boolean stillListedAt(@NotNull Location location, @NotNull UUID mountId) {
        if (shopContainerAt(location) == null) return false;
        return containerHasToken(location.getBlock(), mountId);
    }

    /** Scans a container block's inventory for a horse-token whose id matches {@code mountId}. */
    private boolean containerHasToken(@NotNull Block block, @NotNull UUID mountId) {
        // Blocks that are no longer a container count as not holding the token.
        if (!(block.getState() instanceof Container container)) return false;
        for (ItemStack item : container.getInventory().getContents()) {
            if (item == null) continue;
            if (keys.readMountId(item).filter(mountId::equals).isPresent()) return true;
        }
        return false;
    }

    /**
     * Walks every player shopkeeper on enable and registers a lock for each horse-token currently
     * sitting in its container.
     */
    private void reconcileLocks() {
        int locked = 0;
        for (PlayerShopkeeper shop :
                ShopkeepersAPI.getShopkeeperRegistry().getAllPlayerShopkeepers()) {
            Block container = shop.getContainer();
            if (container == null) continue;
            if (!(container.getState() instanceof Container state)) continue;
            Location location = container.getLocation();
            for (ItemStack item : state.getInventory().getContents()) {
                UUID mountId = item == null ? null : keys.readMountId(item).orElse(null);
                if (mountId == null) continue;
                // mountId and location are fresh for each iteration, so each lock checks its own
                // token and container.
                lockService.lock(mountId, () -> stillListedAt(location, mountId));
                locked++;
            }
        }
        // Nothing is logged when no listed tokens were found.
        if (locked > 0) {
            logger.info("Locked " + locked + " listed mount(s) from existing Shopkeepers shops.");
        }
    }

    private boolean isHorseToken(@Nullable ItemStack stack) {
        return stack != null && keys.readMountId(stack).isPresent();
    }

    /**
     * The horse-token that would land in the top inventory after this click, or {@code null} if
     * no horse-token is moving there. Handles three shapes:
     *
     * <ul>
     *   <li>A click into the top with a horse-token on the cursor.</li>
     *   <li>A number-key click into the top where the hotbar slot holds a horse-token.</li>
     *   <li>{@code MOVE_TO_OTHER_INVENTORY} shift-click of a horse-token from a bottom slot.</li>
     * </ul>
     */
    private @Nullable ItemStack tokenMovingIntoTop(@NotNull InventoryClickEvent event, int topSize) {
        int rawSlot = event.getRawSlot();
        // Raw slot is negative for clicks outside the window, so those never count as entering the
        // top.
        boolean intoTop = rawSlot >= 0 && rawSlot < topSize;
        if (intoTop) {
            // The cursor wins over the hotbar item when both hold tokens.
            if (isHorseToken(event.getCursor())) return event.getCursor();
            ItemStack hotbar = hotbarItem(event);
            if (isHorseToken(hotbar)) return hotbar;
        } else if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && isHorseToken(event.getCurrentItem())) {
            return event.getCurrentItem();
        }
        return null;
    }

    private @Nullable ItemStack hotbarItem(@NotNull InventoryClickEvent event) {
        // Only number-key clicks swap in a hotbar item; the button is negative otherwise.
        if (!event.getClick().isKeyboardClick()) return null;
        int button = event.getHotbarButton();
        if (button < 0) return null;
        if (!(event.getWhoClicked() instanceof Player player)) return null;
        return player.getInventory().getItem(button);
    }
}
