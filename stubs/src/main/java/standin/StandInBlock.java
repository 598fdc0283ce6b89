// Stand-in server: a block; a chest keeps an inventory.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class StandInBlock implements Block {
    private final Location location;
    private Material type;
    private StandInInventory inventory;

    StandInBlock(Location location, Material type) {
        this.location = location;
        this.type = type;
    }

    @Override
    public Material getType() {
        return type;
    }

    void setType(Material type) {
        this.type = type;
        inventory = null;
    }

    @Override
    public BlockState getState() {
        // Only a chest gives a Container here, while in Bukkit barrels, hoppers and other
        // containers do too.
        if (type != Material.CHEST) return new BlockState() {
        };
        return (Container) () -> chestInventory();
    }

    Inventory chestInventory() {
        if (inventory == null) {
            inventory = new StandInInventory(null, 27, "Chest", InventoryType.CHEST);
            inventory.setBlock(this);
        }
        return inventory;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }
}
