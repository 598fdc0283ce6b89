// Stand-in for the Bukkit API (org.bukkit.inventory.ItemFactory), written from this project's callers.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public interface ItemFactory {
    ItemMeta getItemMeta(Material material);
}
