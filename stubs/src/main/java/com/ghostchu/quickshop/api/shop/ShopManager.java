// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.shop.ShopManager), written from this project's callers.
package com.ghostchu.quickshop.api.shop;

import java.util.Map;
import org.bukkit.Location;

public interface ShopManager {
    Shop getShopIncludeAttached(Location location);

    Map<String, Map<ShopChunk, Map<Location, Shop>>> getShops();
}
