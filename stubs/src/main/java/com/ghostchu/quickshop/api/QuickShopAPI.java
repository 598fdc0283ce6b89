// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.QuickShopAPI), written from this project's callers.
package com.ghostchu.quickshop.api;

import com.ghostchu.quickshop.api.shop.ShopManager;

public interface QuickShopAPI {
    static QuickShopAPI getInstance() {
        return InstanceHolder.instance;
    }

    static void setInstance(QuickShopAPI api) {
        InstanceHolder.instance = api;
    }

    ShopManager getShopManager();
}

final class InstanceHolder {
    static volatile QuickShopAPI instance;

    private InstanceHolder() {
    }
}
