// Stand-in for the Bukkit API (org.bukkit.inventory.InventoryHolder), written from this project's callers.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
