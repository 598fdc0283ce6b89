// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.shopkeeper.ShopkeeperRegistry), written from this project's callers.
package com.nisovin.shopkeepers.api.shopkeeper;

import com.nisovin.shopkeepers.api.shopkeeper.player.PlayerShopkeeper;
import java.util.Collection;

public interface ShopkeeperRegistry {
    Collection<? extends PlayerShopkeeper> getAllPlayerShopkeepers();
}
