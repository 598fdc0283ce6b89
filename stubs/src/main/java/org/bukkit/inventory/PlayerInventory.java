// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory), written from this project's callers.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);

    ItemStack getItemInOffHand();
}
