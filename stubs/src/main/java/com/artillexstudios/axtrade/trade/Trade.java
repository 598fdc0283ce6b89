// Stand-in for the AxTrade API (com.artillexstudios.axtrade.trade.Trade), written from this project's callers.
package com.artillexstudios.axtrade.trade;

public class Trade {
    private final TradePlayer player1;
    private final TradePlayer player2;

    public Trade(TradePlayer player1, TradePlayer player2) {
        this.player1 = player1;
        this.player2 = player2;
    }

    public TradePlayer getPlayer1() {
        return player1;
    }

    public TradePlayer getPlayer2() {
        return player2;
    }
}
