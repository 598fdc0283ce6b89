// Stand-in for the Bukkit API (org.bukkit.block.Container), written from this project's callers.
package org.bukkit.block;

import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
}
