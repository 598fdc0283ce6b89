// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.events.ShopkeeperTradeCompletedEvent), written from this project's callers.
package com.nisovin.shopkeepers.api.events;

import org.bukkit.event.HandlerList;

public class ShopkeeperTradeCompletedEvent extends ShopkeeperEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final ShopkeeperTradeEvent completedTrade;

    public ShopkeeperTradeCompletedEvent(ShopkeeperTradeEvent completedTrade) {
        super(completedTrade.getShopkeeper());
        this.completedTrade = completedTrade;
    }

    public ShopkeeperTradeEvent getCompletedTrade() {
        return completedTrade;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
