// Stand-in for the AxTrade API (com.artillexstudios.axtrade.trade.TradeGui), written from this project's callers.
package com.artillexstudios.axtrade.trade;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class TradeGui {
    private final Inventory offered;

    public TradeGui(Inventory offered) {
        this.offered = offered;
    }

    public List<ItemStack> getItems(boolean includeAir) {
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack item : offered.getContents()) {
            if (includeAir || item != null && !item.getType().isAir()) result.add(item);
        }
        return result;
    }
}
