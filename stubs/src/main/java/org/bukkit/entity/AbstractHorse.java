// Stand-in for the Bukkit API (org.bukkit.entity.AbstractHorse), written from this project's callers.
package org.bukkit.entity;

import org.bukkit.inventory.AbstractHorseInventory;
import org.bukkit.inventory.InventoryHolder;

public interface AbstractHorse extends Ageable, Tameable, InventoryHolder, Vehicle {
    @Override
    AbstractHorseInventory getInventory();

    double getJumpStrength();
}
