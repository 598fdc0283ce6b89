// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory), written from this project's callers.
package org.bukkit.inventory;

import java.util.HashMap;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    ItemStack[] getContents();

    InventoryType getType();

    InventoryHolder getHolder();

    Location getLocation();
}
