// Stand-in for the QuickShop-Hikari plug-in: chest shops that sell one item from their chest, with the purchase events.
package standin;

import com.ghostchu.quickshop.api.QuickShopAPI;
import com.ghostchu.quickshop.api.event.economy.ShopPurchaseEvent;
import com.ghostchu.quickshop.api.event.economy.ShopSuccessPurchaseEvent;
import com.ghostchu.quickshop.api.obj.QUser;
import com.ghostchu.quickshop.api.shop.Shop;
import com.ghostchu.quickshop.api.shop.ShopChunk;
import com.ghostchu.quickshop.api.shop.ShopManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class QuickShopStandIn extends JavaPlugin implements QuickShopAPI, ShopManager {
    /** A selling shop on a chest: its item (one of it a purchase), its owner. No prices: there is no economy here. */
    record ChestShop(Block chest, ItemStack item, UUID ownerId) implements Shop {
        @Override
        public ItemStack getItem() {
            return item;
        }

        @Override
        public QUser getOwner() {
            return () -> ownerId;
        }

        @Override
        public boolean isSelling() {
            // Always true here, while QuickShop shops can also be buying shops.
            return true;
        }
    }

    private final List<ChestShop> shops = new ArrayList<>();

    @Override
    public void onEnable() {
        QuickShopAPI.setInstance(this);
    }

    @Override
    public void onDisable() {
        QuickShopAPI.setInstance(null);
    }

    @Override
    public ShopManager getShopManager() {
        return this;
    }

    @Override
    public Shop getShopIncludeAttached(Location location) {
        // Matches only this exact block, while QuickShop also finds a shop through an attached
        // block, such as the other half of a double chest.
        return shopAt(location.getBlock());
    }

    @Override
    public Map<String, Map<ShopChunk, Map<Location, Shop>>> getShops() {
        Map<String, Map<ShopChunk, Map<Location, Shop>>> byWorld = new LinkedHashMap<>();
        for (ChestShop shop : shops) {
            Location at = shop.chest().getLocation();
            byWorld.computeIfAbsent(at.getWorld().getName(), w -> new LinkedHashMap<>())
                    .computeIfAbsent(new ShopChunk(at.getWorld().getName(), at.getBlockX() >> 4, at.getBlockZ() >> 4), c -> new LinkedHashMap<>())
                    .put(at, shop);
        }
        return byWorld;
    }

    ChestShop shopAt(Block chest) {
        return shops.stream().filter(s -> s.chest() == chest).findFirst().orElse(null);
    }

    /** The shop on the chest, made for {@code item} and {@code owner} when there is none yet. */
    ChestShop createIfAbsent(Block chest, Player owner, ItemStack item) {
        ChestShop shop = shopAt(chest);
        if (shop == null) {
            ItemStack one = item.clone();
            one.setAmount(1);
            shop = new ChestShop(chest, one, owner.getUniqueId());
            shops.add(shop);
        }
        return shop;
    }

    /** A purchase of one item: refused when out of stock or when a listener cancels it; else the item moves. */
    String purchase(ChestShop shop, Player buyer) {
        Inventory stock = ((StandInBlock) shop.chest()).chestInventory();
        int slot = firstSimilar(stock, shop.item());
        if (slot < 0) return "the shop is out of stock";
        QUser purchaser = buyer::getUniqueId;
        ShopPurchaseEvent event = new ShopPurchaseEvent(shop, purchaser);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return "the purchase was cancelled";
        ItemStack taken = stock.getItem(slot);
        // Always one item here, while QuickShop lets the buyer choose how many to buy.
        ItemStack bought = taken.clone();
        bought.setAmount(1);
        taken.setAmount(taken.getAmount() - 1);
        stock.setItem(slot, taken);
        buyer.getInventory().addItem(bought);
        Bukkit.getPluginManager().callEvent(new ShopSuccessPurchaseEvent(shop, purchaser));
        return buyer.getName() + " bought " + StandInServer.describe(bought);
    }

    static int firstSimilar(Inventory inventory, ItemStack item) {
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) != null && StandInInventory.similar(inventory.getItem(i), item)) return i;
        }
        return -1;
    }
}
