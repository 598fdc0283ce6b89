// Stand-in for the Bukkit API (org.bukkit.inventory.AbstractHorseInventory), written from this project's callers.
package org.bukkit.inventory;

public interface AbstractHorseInventory extends Inventory {
    ItemStack getSaddle();

    void setSaddle(ItemStack stack);
}
