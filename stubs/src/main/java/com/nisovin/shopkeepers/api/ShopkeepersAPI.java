// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.ShopkeepersAPI), written from this project's callers.
package com.nisovin.shopkeepers.api;

import com.nisovin.shopkeepers.api.shopkeeper.ShopkeeperRegistry;

public final class ShopkeepersAPI {
    private static volatile ShopkeeperRegistry registry;

    private ShopkeepersAPI() {
    }

    public static ShopkeeperRegistry getShopkeeperRegistry() {
        return registry;
    }

    public static void setShopkeeperRegistry(ShopkeeperRegistry shopkeeperRegistry) {
        registry = shopkeeperRegistry;
    }
}
