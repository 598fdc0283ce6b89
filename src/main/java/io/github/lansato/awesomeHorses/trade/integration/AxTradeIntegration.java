package io.github.lansato.awesomeHorses.trade.integration;

import com.artillexstudios.axtrade.api.events.AxTradeCompleteEvent;
import com.artillexstudios.axtrade.trade.Trade;
import com.artillexstudios.axtrade.trade.TradePlayer;
import com.artillexstudios.axtrade.trade.Trades;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.trade.MountTradeService;
import io.github.lansato.awesomeHorses.trade.ShopIntegration;
import io.github.lansato.awesomeHorses.trade.TransferPermits;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * AxTrade integration: observes completed trades, finds any horse token that changed hands, and re-books the
 * mount's ownership to the receiving player. A trade that would push a receiver over the mount cap is
 * cancelled.
 */
public final class AxTradeIntegration implements ShopIntegration, Listener {

    private static final String PLUGIN_NAME = "AxTrade";

    private final JavaPlugin plugin;
    private final MountKeys keys;
    private final MountRepository mounts;
    private final MountService mountService;
    private final MountTradeService tradeService;
    private final ConfigService config;
    private final TransferPermits permits;
    private final Logger logger;

    public AxTradeIntegration(@NotNull JavaPlugin plugin, @NotNull MountKeys keys,
                              @NotNull MountRepository mounts, @NotNull MountService mountService,
                              @NotNull MountTradeService tradeService, @NotNull ConfigService config,
                              @NotNull TransferPermits permits, @NotNull Logger logger) {
        this.plugin = plugin;
        this.keys = keys;
        this.mounts = mounts;
        this.mountService = mountService;
        this.tradeService = tradeService;
        this.config = config;
        this.permits = permits;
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
    }

    /**
     * Re-books any horse token that changed hands in the completed trade, or cancels the trade when a receiver
     * is already at the mount cap.
     */
    @EventHandler(ignoreCancelled = true)
    public void onComplete(@NotNull AxTradeCompleteEvent event) {
        Trade trade = event.getTrade();
        List<Recipient> recipients = new ArrayList<>();
        // Whoever offered the horse hands it to the other trade party.
        collect(trade.getPlayer1(), trade.getPlayer2(), recipients);
        // Both directions are collected, so when both players offer horses, each horse is booked
        // to the other player.
        collect(trade.getPlayer2(), trade.getPlayer1(), recipients);
        if (recipients.isEmpty()) {
            return;
        }
        // The cap is read once and used both for the check below and for every transfer.
        int max = config.getMaxMountsPerPlayer();
        // Cancel the whole trade if any receiver would pass the cap with all the horses it receives;
        // a negative cap disables the check.
        for (Recipient recipient : recipients) {
            long incoming = recipients.stream().filter(r -> r.newOwner().equals(recipient.newOwner())).count();
            if (max >= 0 && mounts.countByOwner(recipient.newOwner()) + incoming > max) {
                event.setCancelled(true);
                return;
            }
        }
        // transfer applies the cap again per mount. A refusal there is only logged, because the
        // trade is not cancelled at that point.
        for (Recipient recipient : recipients) {
            book(recipient.mountId(), recipient.newOwner(), max);
        }
    }

    /** A traded horse: which mount, and which player now owns it. */
    private record Recipient(UUID mountId, UUID newOwner) {
    }

    /** Collects the horses {@code from} put in the trade and hands them to {@code to}. */
    private void collect(TradePlayer from, TradePlayer to, List<Recipient> recipients) {
        UUID newOwner = to.getPlayer().getUniqueId();
        for (ItemStack item : from.getTradeGui().getItems(false)) {
            // Stacks without a mount id are ignored, and each token adds one recipient.
            keys.readMountId(item).ifPresent(mountId -> recipients.add(new Recipient(mountId, newOwner)));
        }
    }

    /** Despawns the mount on the main thread and re-books ownership off the main thread. */
    private void book(UUID mountId, UUID newOwner, int max) {
        // Despawned now, on the main thread, and its live record (old owner) saved before the
        // transfer below is scheduled, so that save cannot land after the transfer and undo it.
        if (mountService.summoned(mountId) != null) {
            mountService.despawnSync(mountId);
        }
        // Repository work runs off the main thread. max is passed by value, so the task uses the
        // cap read when the trade completed.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            MountTradeService.Result result = tradeService.transfer(mountId, newOwner, max);
            if (result != MountTradeService.Result.TRANSFERRED) {
                logger.warning("AxTrade horse transfer for mount " + mountId + " returned " + result);
            }
        });
    }

    /** Stocks a horse into the trade window, granting a one-shot permit for the token. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onTradeClick(@NotNull InventoryClickEvent event) {
        // Only clicks by a player who is currently in a trade grant permits.
        if (!(event.getWhoClicked() instanceof Player player) || !Trades.isTrading(player)) {
            return;
        }
        // Cursor, clicked slot and number-key item are checked in that order. The first token
        // found wins, matching the one permit a player can hold.
        ItemStack token = firstToken(event.getCursor(), event.getCurrentItem(), hotbarItem(event));
        if (token != null) {
            keys.readMountId(token).ifPresent(id -> grantPermit(player, id));
        }
    }

    /** Covers drag-to-stock into the trade window. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onTradeDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Drags are not checked for a target slot: any token drag while trading grants a permit.
        if (Trades.isTrading(player) && isHorseToken(event.getOldCursor())) {
            keys.readMountId(event.getOldCursor()).ifPresent(id -> grantPermit(player, id));
        }
    }

    /** Stashes a permit and revokes it next tick, bounded to the synchronous stocking click. */
    private void grantPermit(Player player, UUID mountId) {
        permits.grant(player.getUniqueId(), mountId);
        // The revoke runs on the next tick, so the permit only covers checks made while the
        // current click is handled.
        plugin.getServer().getScheduler().runTask(plugin, () -> permits.revoke(player.getUniqueId()));
    }

    private boolean isHorseToken(@Nullable ItemStack item) {
        return item != null && keys.readMountId(item).isPresent();
    }

    /** The first item carrying a horse token among the given stacks, or null. */
    @Nullable
    private ItemStack firstToken(@Nullable ItemStack... items) {
        // Null stacks are skipped by isHorseToken.
        for (ItemStack item : items) {
            if (isHorseToken(item)) {
                return item;
            }
        }
        return null;
    }

    /** The hotbar item swapped in by a number-key click, when one applies. */
    @Nullable
    private ItemStack hotbarItem(InventoryClickEvent event) {
        // getHotbarButton is -1 when no number key was used, so such clicks yield null.
        if (event.getClick().isKeyboardClick() && event.getHotbarButton() >= 0
                && event.getWhoClicked() instanceof Player player) {
            return player.getInventory().getItem(event.getHotbarButton());
        }
        return null;
    }
}
