// Stand-in for the Bukkit API (org.bukkit.inventory.HorseInventory), written from this project's callers.
package org.bukkit.inventory;

public interface HorseInventory extends AbstractHorseInventory {
    void setArmor(ItemStack stack);
}
