// Stand-in for the AxTrade plug-in: a trade between two players, each offering what they put in their trade window.
package standin;

import com.artillexstudios.axtrade.api.events.AxTradeCompleteEvent;
import com.artillexstudios.axtrade.trade.Trade;
import com.artillexstudios.axtrade.trade.TradeGui;
import com.artillexstudios.axtrade.trade.TradePlayer;
import com.artillexstudios.axtrade.trade.Trades;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class AxTradeStandIn extends JavaPlugin {
    private final Map<UUID, Inventory> windows = new HashMap<>();

    /** Starts a trade: each player gets an empty trade window for what they offer. */
    Trade open(Player first, Player second) {
        Trade trade = new Trade(side(first, second), side(second, first));
        Trades.getTrades().add(trade);
        return trade;
    }

    private TradePlayer side(Player player, Player other) {
        Inventory window = new StandInInventory(null, 27, "Trade with " + other.getName(), InventoryType.CHEST);
        windows.put(player.getUniqueId(), window);
        return new TradePlayer(player, new TradeGui(window));
    }

    Inventory windowOf(Player player) {
        return windows.get(player.getUniqueId());
    }

    /** Both accept: unless a listener cancels, each gets what the other offered; a cancelled trade gives all back. */
    String complete(Trade trade) {
        AxTradeCompleteEvent event = new AxTradeCompleteEvent(trade);
        Bukkit.getPluginManager().callEvent(event);
        Trades.getTrades().remove(trade);
        TradePlayer first = trade.getPlayer1(), second = trade.getPlayer2();
        List<ItemStack> fromFirst = first.getTradeGui().getItems(false), fromSecond = second.getTradeGui().getItems(false);
        windows.remove(first.getPlayer().getUniqueId());
        windows.remove(second.getPlayer().getUniqueId());
        boolean done = !event.isCancelled();
        (done ? second : first).getPlayer().getInventory().addItem(fromFirst.toArray(new ItemStack[0]));
        (done ? first : second).getPlayer().getInventory().addItem(fromSecond.toArray(new ItemStack[0]));
        return done ? "trade done: " + first.getPlayer().getName() + " gave " + describe(fromFirst) + ", "
                + second.getPlayer().getName() + " gave " + describe(fromSecond) : "the trade was cancelled";
    }

    private static List<String> describe(List<ItemStack> items) {
        return items.stream().map(StandInServer::describe).toList();
    }
}
