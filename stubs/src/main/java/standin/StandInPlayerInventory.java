// Stand-in server: a player's inventory: hotbar 0-8, main 9-35, armor 36-39, off hand 40.
package standin;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StandInPlayerInventory extends StandInInventory implements PlayerInventory {
    static final int OFF_HAND = 40;
    private int heldSlot;

    StandInPlayerInventory(StandInPlayer holder) {
        super(holder, 41, holder.getName(), InventoryType.PLAYER);
    }

    int getHeldSlot() {
        return heldSlot;
    }

    /**
     * No range check, unlike Bukkit's setHeldItemSlot, which rejects a slot outside 0-8.
     */
    void setHeldSlot(int slot) {
        heldSlot = slot;
    }

    @Override
    int storageSlots() {
        return 36;
    }

    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public ItemStack getItemInOffHand() {
        ItemStack item = getItem(OFF_HAND);
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
