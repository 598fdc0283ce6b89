// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryView), written from this project's callers.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface InventoryView {
    Inventory getTopInventory();

    HumanEntity getPlayer();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    ItemStack getCursor();

    void setCursor(ItemStack item);
}
