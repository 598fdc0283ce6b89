// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.event.economy.ShopSuccessPurchaseEvent), written from this project's callers.
package com.ghostchu.quickshop.api.event.economy;

import com.ghostchu.quickshop.api.obj.QUser;
import com.ghostchu.quickshop.api.shop.Shop;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShopSuccessPurchaseEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Shop shop;
    private final QUser purchaser;

    public ShopSuccessPurchaseEvent(Shop shop, QUser purchaser) {
        this.shop = shop;
        this.purchaser = purchaser;
    }

    public Shop getShop() {
        return shop;
    }

    public QUser getPurchaser() {
        return purchaser;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
