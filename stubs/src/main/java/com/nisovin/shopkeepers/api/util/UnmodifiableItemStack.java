// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.util.UnmodifiableItemStack), written from this project's callers.
package com.nisovin.shopkeepers.api.util;

import org.bukkit.inventory.ItemStack;

public interface UnmodifiableItemStack {
    ItemStack copy();
}
