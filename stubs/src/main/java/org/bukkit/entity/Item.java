// Stand-in for the Bukkit API (org.bukkit.entity.Item), written from this project's callers.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();
}
