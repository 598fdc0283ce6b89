// Stand-in server: an armor stand; a player's right-click swaps the held item with the one it holds.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class StandInArmorStand extends StandInEntity {
    ItemStack item;

    StandInArmorStand(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public String describe() {
        return super.describe() + " " + StandInServer.describe(item);
    }
}
