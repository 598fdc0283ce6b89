// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.events.ShopkeeperTradeEvent), written from this project's callers.
package com.nisovin.shopkeepers.api.events;

import com.nisovin.shopkeepers.api.shopkeeper.Shopkeeper;
import com.nisovin.shopkeepers.api.util.UnmodifiableItemStack;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class ShopkeeperTradeEvent extends ShopkeeperEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final UnmodifiableItemStack resultItem;
    private final UnmodifiableItemStack offeredItem1;
    private final UnmodifiableItemStack offeredItem2;
    private boolean cancelled;

    public ShopkeeperTradeEvent(Shopkeeper shopkeeper, Player player, UnmodifiableItemStack resultItem,
                                UnmodifiableItemStack offeredItem1, UnmodifiableItemStack offeredItem2) {
        super(shopkeeper);
        this.player = player;
        this.resultItem = resultItem;
        this.offeredItem1 = offeredItem1;
        this.offeredItem2 = offeredItem2;
    }

    public Player getPlayer() {
        return player;
    }

    public UnmodifiableItemStack getResultItem() {
        return resultItem;
    }

    public UnmodifiableItemStack getOfferedItem1() {
        return offeredItem1;
    }

    public UnmodifiableItemStack getOfferedItem2() {
        return offeredItem2;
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
