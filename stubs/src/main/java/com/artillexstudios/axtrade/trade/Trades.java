// Stand-in for the AxTrade API (com.artillexstudios.axtrade.trade.Trades), written from this project's callers.
package com.artillexstudios.axtrade.trade;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.entity.Player;

public class Trades {
    private static final List<Trade> TRADES = new CopyOnWriteArrayList<>();

    public static List<Trade> getTrades() {
        return TRADES;
    }

    public static boolean isTrading(Player player) {
        for (Trade trade : TRADES) {
            if (trade.getPlayer1().getPlayer().getUniqueId().equals(player.getUniqueId())
                    || trade.getPlayer2().getPlayer().getUniqueId().equals(player.getUniqueId())) return true;
        }
        return false;
    }
}
