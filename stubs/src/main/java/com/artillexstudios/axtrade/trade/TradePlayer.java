// Stand-in for the AxTrade API (com.artillexstudios.axtrade.trade.TradePlayer), written from this project's callers.
package com.artillexstudios.axtrade.trade;

import org.bukkit.entity.Player;

public class TradePlayer {
    private final Player player;
    private final TradeGui tradeGui;

    public TradePlayer(Player player, TradeGui tradeGui) {
        this.player = player;
        this.tradeGui = tradeGui;
    }

    public Player getPlayer() {
        return player;
    }

    public TradeGui getTradeGui() {
        return tradeGui;
    }
}
