// Stand-in for the AxTrade API (com.artillexstudios.axtrade.api.events.AxTradeCompleteEvent), written from this project's callers.
package com.artillexstudios.axtrade.api.events;

import com.artillexstudios.axtrade.trade.Trade;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AxTradeCompleteEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Trade trade;
    private boolean cancelled;

    public AxTradeCompleteEvent(Trade trade) {
        this.trade = trade;
    }

    public Trade getTrade() {
        return trade;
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
