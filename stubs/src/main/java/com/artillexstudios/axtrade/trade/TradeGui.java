// Stand-in for the AxTrade API (com.artillexstudios.axtrade.trade.TradeGui), written from this project's callers.
package com.artillexstudios.axtrade.trade;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.inventory.ItemStack;

public class TradeGui {
    private final List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getItems(boolean includeAir) {
        List<ItemStack> result = new ArrayList<>();
        for (ItemStack item : items) {
            if (includeAir || item != null && !item.getType().isAir()) result.add(item);
        }
        return result;
    }

    public void setItems(List<ItemStack> offered) {
        items.clear();
        items.addAll(offered);
    }
}
