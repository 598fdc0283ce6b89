// Stand-in server: an item frame hung in the world; it shows one item.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;

public class StandInItemFrame extends StandInEntity implements ItemFrame {
    private ItemStack item;

    StandInItemFrame(Location location) {
        super(UUID.randomUUID(), location);
    }

    @Override
    public ItemStack getItem() {
        return item != null ? item : new ItemStack(Material.AIR);
    }

    /**
     * Package-private here, while Bukkit's ItemFrame offers setItem to plug-ins.
     */
    void setItem(ItemStack item) {
        this.item = item;
    }

    @Override
    public String describe() {
        return super.describe() + " " + StandInServer.describe(item);
    }
}
