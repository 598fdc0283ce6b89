// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.events.ShopkeeperEvent), written from this project's callers.
package com.nisovin.shopkeepers.api.events;

import com.nisovin.shopkeepers.api.shopkeeper.Shopkeeper;
import org.bukkit.event.Event;

public abstract class ShopkeeperEvent extends Event {
    private final Shopkeeper shopkeeper;

    protected ShopkeeperEvent(Shopkeeper shopkeeper) {
        this.shopkeeper = shopkeeper;
    }

    public Shopkeeper getShopkeeper() {
        return shopkeeper;
    }
}
