// Stand-in for the Shopkeepers API (com.nisovin.shopkeepers.api.shopkeeper.player.PlayerShopkeeper), written from this project's callers.
package com.nisovin.shopkeepers.api.shopkeeper.player;

import com.nisovin.shopkeepers.api.shopkeeper.Shopkeeper;
import java.util.UUID;
import org.bukkit.block.Block;

public interface PlayerShopkeeper extends Shopkeeper {
    UUID getOwnerUUID();

    Block getContainer();
}
