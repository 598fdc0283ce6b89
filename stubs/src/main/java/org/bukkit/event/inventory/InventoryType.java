// Stand-in for the Bukkit API (org.bukkit.event.inventory.InventoryType), written from this project's callers.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, CRAFTING
}
