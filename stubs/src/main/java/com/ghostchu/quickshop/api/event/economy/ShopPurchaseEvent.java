// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.event.economy.ShopPurchaseEvent), written from this project's callers.
package com.ghostchu.quickshop.api.event.economy;

import com.ghostchu.quickshop.api.event.QSCancellable;
import com.ghostchu.quickshop.api.obj.QUser;
import com.ghostchu.quickshop.api.shop.Shop;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShopPurchaseEvent extends Event implements QSCancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Shop shop;
    private final QUser purchaser;
    private boolean cancelled;

    public ShopPurchaseEvent(Shop shop, QUser purchaser) {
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
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
