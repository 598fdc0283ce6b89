// Stand-in server: an item lying on the ground.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInItemEntity extends StandInEntity implements Item {
    /**
     * Final, with no setItemStack here, which Bukkit's Item offers.
     */
    private final ItemStack stack;

    StandInItemEntity(Location location, ItemStack stack) {
        super(UUID.randomUUID(), location);
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    String typeName() {
        return "Item";
    }

    @Override
    public String describe() {
        return super.describe() + " " + StandInServer.describe(stack);
    }
}
