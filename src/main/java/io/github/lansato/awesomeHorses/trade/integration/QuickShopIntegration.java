package io.github.lansato.awesomeHorses.trade.integration;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.event.economy.ShopPurchaseEvent;
import com.ghostchu.quickshop.api.event.economy.ShopSuccessPurchaseEvent;
import com.ghostchu.quickshop.api.obj.QUser;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.ShopChunk;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.trade.MountLockService;
import io.github.lansato.awesomeHorses.trade.MountTradeService;
import io.github.lansato.awesomeHorses.trade.ShopIntegration;
import io.github.lansato.awesomeHorses.trade.TransferPermits;

import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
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
 * QuickShop-Hikari integration: locks mounts whose token is listed in a shop, enforces the mount cap on
 * purchases, and transfers ownership when a purchase completes.
 */
public final class QuickShopIntegration implements ShopIntegration, Listener {

    private static final String PLUGIN_NAME = "QuickShop-Hikari";

    private final JavaPlugin plugin;
    private final MountKeys keys;
    private final MountRepository mounts;
    private final MountService mountService;
    private final MountTradeService tradeService;
    private final ConfigService config;
    private final TransferPermits permits;
    private final MountLockService lockService;
    private final Logger logger;

    public QuickShopIntegration(@NotNull JavaPlugin plugin, @NotNull MountKeys keys,
                                @NotNull MountRepository mounts, @NotNull MountService mountService,
                                @NotNull MountTradeService tradeService, @NotNull ConfigService config,
                                @NotNull TransferPermits permits, @NotNull MountLockService lockService,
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
    @NotNull
    public String pluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public boolean isAvailable() {
        return Bukkit.getPluginManager().getPlugin(PLUGIN_NAME) != null;
    }

    @Override
    public void enable() {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // Runs after listener registration, so shops that already exist get locked without being
        // restocked.
        reconcileLocks();
    }

    /**
     * Enforces the per-player mount cap before the purchase goes through: cancels it when the player who would
     * receive the mount is already at the cap.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPurchase(@NotNull ShopPurchaseEvent event) {
        UUID mountId = mountId(event.getShop());
        if (mountId == null) {
            return;
        }
        UUID newOwner = newOwner(event.getShop(), event.getPurchaser());
        int max = config.getMaxMountsPerPlayer();
        // An unknown receiver skips the cap check rather than cancelling. The rule matches
        // transfer: the purchase is refused once the receiver already owns max mounts.
        if (newOwner != null && max >= 0 && mounts.countByOwner(newOwner) >= max) {
            event.setCancelled(true);
        }
    }

    /**
     * A purchase completed: release the mount's lock and re-book ownership off the main thread.
     */
    @EventHandler(ignoreCancelled = true)
    public void onSuccessPurchase(@NotNull ShopSuccessPurchaseEvent event) {
        UUID mountId = mountId(event.getShop());
        if (mountId == null) {
            return;
        }
        UUID newOwner = newOwner(event.getShop(), event.getPurchaser());
        if (newOwner == null) {
            return;
        }
        // The mount is unlocked right away, before the async transfer runs, so it is released even
        // when the transfer later returns a non-TRANSFERRED result.
        lockService.unlock(mountId);
        // The cap is read here and passed into the task, so transfer uses the value from the time
        // of sale.
        int max = config.getMaxMountsPerPlayer();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            MountTradeService.Result result = tradeService.transfer(mountId, newOwner, max);
            if (result != MountTradeService.Result.TRANSFERRED) {
                logger.warning("QuickShop horse transfer for mount " + mountId + " returned " + result);
            }
        });
    }

    /** The mount id carried by a shop's item, or null when the shop does not sell a tracked mount. */
    @Nullable
    private UUID mountId(Shop shop) {
        return keys.readMountId(shop.getItem()).orElse(null);
    }

    /**
     * The post-sale owner of the mount: a selling shop hands it to the purchaser, a buying shop to the
     * shop owner. Null when that user is unknown.
     */
    @Nullable
    private UUID newOwner(Shop shop, QUser purchaser) {
        // For a selling shop the purchaser gets the token. For a buying shop the shop owner gets
        // the token the purchaser sold.
        QUser receiver = shop.isSelling() ? purchaser : shop.getOwner();
        return receiver == null ? null : receiver.getUniqueId();
    }

    /** Stocks a horse into a shop container, granting a one-shot permit that is revoked next tick. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onStockClick(@NotNull InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        // Only moves into the top inventory count as stocking. Moves within the player's own
        // inventory are ignored.
        ItemStack token = tokenMovingIntoTop(event, top.getSize());
        Location location = top.getLocation();
        // A null location, such as a non-block inventory, makes shopAt return null, so no permit
        // is granted.
        if (token != null && shopAt(location) != null) {
            keys.readMountId(token).ifPresent(id -> onTokenEnteringShop(player.getUniqueId(), id, location));
        }
    }

    /** Covers drag-to-stock into a shop container. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onStockDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player) || !isHorseToken(event.getOldCursor())) {
            return;
        }
        Inventory top = event.getView().getTopInventory();
        int topSize = top.getSize();
        // Raw slots below the top size belong to the top inventory, and one such slot is enough to
        // count as stocking.
        boolean intoTop = event.getRawSlots().stream().anyMatch(slot -> slot < topSize);
        Location location = top.getLocation();
        if (intoTop && shopAt(location) != null) {
            keys.readMountId(event.getOldCursor()).ifPresent(id -> onTokenEnteringShop(player.getUniqueId(), id, location));
        }
    }

    /**
     * Handles a horse token entering a shop container: grants the permit, despawns the summoned mount,
     * and locks it while the shop still lists it.
     */
    private void onTokenEnteringShop(UUID player, UUID mountId, Location shopLocation) {
        permits.grant(player, mountId);
        // Inventory events fire on the main thread, so despawning happens inline here rather than
        // through a scheduled task.
        if (mountService.summoned(mountId) != null) {
            mountService.despawn(mountId);
        }
        // The lock re-checks the shop at this location on every query, so breaking the shop or
        // changing its item releases the mount.
        lockService.lock(mountId, () -> stillListedAt(shopLocation, mountId));
        // The permit only lasts until the next tick.
        plugin.getServer().getScheduler().runTask(plugin, () -> permits.revoke(player));
    }

    /**
     * The QuickShop shop at the location, including shops attached to that block. Null when the location is
     * null, the QuickShop API is unavailable, or no shop is there.
     */
    @Nullable
    private Shop shopAt(@Nullable Location location) {
        if (location == null) {
            return null;
        }
        QuickShopAPI api = QuickShopAPI.getInstance();
        // A null API instance is treated the same as having no shop at the location.
        return api == null ? null : api.getShopManager().getShopIncludeAttached(location);
    }

    /** Locks are self-clearing: a shop that is gone, or no longer selling this mount, releases its hold. */
    private boolean stillListedAt(Location location, UUID mountId) {
        Shop shop = shopAt(location);
        // A shop still at this location but now selling a different mount no longer holds this
        // mount's lock.
        return shop != null && mountId.equals(mountId(shop));
    }

    /**
     * Applies locks for shops that already exist when the integration is enabled, so a listed mount is
     * protected without waiting for it to be restocked.
     */
    private void reconcileLocks() {
        QuickShopAPI api = QuickShopAPI.getInstance();
        if (api == null) {
            return;
        }
        int locked = 0;
        // Shops are nested by world, then chunk, then location, and each location gets its own
        // lock check.
        for (Map<ShopChunk, Map<Location, Shop>> byWorld : api.getShopManager().getShops().values()) {
            for (Map<Location, Shop> byChunk : byWorld.values()) {
                for (Map.Entry<Location, Shop> entry : byChunk.entrySet()) {
                    UUID mountId = mountId(entry.getValue());
                    if (mountId != null) {
                        Location location = entry.getKey();
                        // A mount listed in two shops keeps only the lock from the last shop
                        // visited, because lock replaces the earlier check.
                        lockService.lock(mountId, () -> stillListedAt(location, mountId));
                        locked++;
                    }
                }
            }
        }
        if (locked > 0) {
            logger.info("Locked " + locked + " listed mount(s) from existing QuickShop shops.");
        }
    }

    private boolean isHorseToken(@Nullable ItemStack item) {
        return item != null && keys.readMountId(item).isPresent();
    }

    /**
     * The horse token being moved into the top inventory by this click, or null when none is. Covers placing
     * the cursor or a number-key swap into a top slot, and shift-clicking from the bottom inventory.
     */
    @Nullable
    private ItemStack tokenMovingIntoTop(InventoryClickEvent event, int topSize) {
        int rawSlot = event.getRawSlot();
        // Negative raw slots, from clicks outside the window, fail the first test and fall through
        // to the shift-click branch.
        if (rawSlot >= 0 && rawSlot < topSize) {
            // The cursor comes first: placing a held token takes priority over a number-key swap.
            if (isHorseToken(event.getCursor())) {
                return event.getCursor();
            }
            ItemStack hotbar = hotbarItem(event);
            if (isHorseToken(hotbar)) {
                return hotbar;
            }
        } else if (event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && isHorseToken(event.getCurrentItem())) {
            return event.getCurrentItem();
        }
        return null;
    }

    /** The hotbar item swapped in by a number-key click, when one applies. */
    @Nullable
    private ItemStack hotbarItem(InventoryClickEvent event) {
        if (event.getClick().isKeyboardClick() && event.getHotbarButton() >= 0
                && event.getWhoClicked() instanceof Player player) {
            return player.getInventory().getItem(event.getHotbarButton());
        }
        return null;
    }
}
