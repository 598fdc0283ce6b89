// Stand-in for the Shopkeepers plug-in: player shops that sell what their container holds, with the trade events.
package standin;

import com.nisovin.shopkeepers.api.ShopkeepersAPI;
import com.nisovin.shopkeepers.api.events.ShopkeeperTradeCompletedEvent;
import com.nisovin.shopkeepers.api.events.ShopkeeperTradeEvent;
import com.nisovin.shopkeepers.api.shopkeeper.ShopkeeperRegistry;
import com.nisovin.shopkeepers.api.shopkeeper.player.PlayerShopkeeper;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ShopkeepersStandIn extends JavaPlugin implements ShopkeeperRegistry {
    /** A selling player shop: one item of its container's first stack a trade. No price: there is no currency here. */
    record PlayerShop(UUID getOwnerUUID, Block getContainer) implements PlayerShopkeeper {
    }

    private final List<PlayerShop> shops = new ArrayList<>();

    @Override
    public void onEnable() {
        ShopkeepersAPI.setShopkeeperRegistry(this);
    }

    @Override
    public void onDisable() {
        ShopkeepersAPI.setShopkeeperRegistry(null);
    }

    @Override
    public Collection<? extends PlayerShopkeeper> getAllPlayerShopkeepers() {
        return List.copyOf(shops);
    }

    PlayerShop shopAt(Block container) {
        return shops.stream().filter(s -> s.getContainer() == container).findFirst().orElse(null);
    }

    PlayerShop createIfAbsent(Block container, Player owner) {
        PlayerShop shop = shopAt(container);
        if (shop == null) {
            shop = new PlayerShop(owner.getUniqueId(), container);
            shops.add(shop);
        }
        return shop;
    }

    /** A trade of one item: refused when the container is empty or a listener cancels it; else the item moves. */
    String trade(PlayerShop shop, Player customer) {
        Inventory stock = ((StandInBlock) shop.getContainer()).chestInventory();
        int slot = -1;
        for (int i = 0; i < stock.getSize() && slot < 0; i++) {
            if (stock.getItem(i) != null) slot = i;
        }
        if (slot < 0) return "the shop is out of stock";
        ItemStack taken = stock.getItem(slot);
        ItemStack result = taken.clone();
        result.setAmount(1);
        ShopkeeperTradeEvent event = new ShopkeeperTradeEvent(shop, customer, result::clone, null, null);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return "the trade was cancelled";
        taken.setAmount(taken.getAmount() - 1);
        stock.setItem(slot, taken);
        customer.getInventory().addItem(result);
        Bukkit.getPluginManager().callEvent(new ShopkeeperTradeCompletedEvent(event));
        return customer.getName() + " bought " + StandInServer.describe(result);
    }
}
