// Stand-in for the QuickShop-Hikari API (com.ghostchu.quickshop.api.shop.ShopChunk), written from this project's callers.
package com.ghostchu.quickshop.api.shop;

import java.util.Objects;

public class ShopChunk {
    private final String world;
    private final int x;
    private final int z;

    public ShopChunk(String world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShopChunk c && c.x == x && c.z == z && Objects.equals(c.world, world);
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, z);
    }
}
