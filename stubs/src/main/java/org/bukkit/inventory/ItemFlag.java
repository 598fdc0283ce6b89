// Stand-in for the Bukkit API (org.bukkit.inventory.ItemFlag), written from this project's callers.
package org.bukkit.inventory;

public enum ItemFlag {
    HIDE_ATTRIBUTES, HIDE_ADDITIONAL_TOOLTIP
}
