// Stand-in for the Bukkit API (org.bukkit.entity.ItemFrame), written from this project's callers.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Entity {
    ItemStack getItem();
}
