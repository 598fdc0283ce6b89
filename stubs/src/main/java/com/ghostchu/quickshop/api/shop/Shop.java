// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.shop.Shop), written from this project's callers.
package com.ghostchu.quickshop.api.shop;

import com.ghostchu.quickshop.api.obj.QUser;
import org.bukkit.inventory.ItemStack;

public interface Shop {
    ItemStack getItem();

    QUser getOwner();

    boolean isSelling();
}
