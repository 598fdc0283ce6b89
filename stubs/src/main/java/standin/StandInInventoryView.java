// Stand-in server: what a player sees: the top inventory and the player's own below it, by raw slot.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInInventoryView implements InventoryView {
    private final Inventory top;
    private final StandInPlayer player;

    StandInInventoryView(Inventory top, StandInPlayer player) {
        this.top = top;
        this.player = player;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    /** Raw slots below the top: the player's main rows (9-35), then the hotbar (0-8). */
    int toPlayerSlot(int rawSlot) {
        // For the player's own crafting view (top size 5), raw slot 5 maps to main slot 9 here,
        // while the host places armor at raw slots 5-8 and the off hand at 45 in that view.
        int below = rawSlot - top.getSize();
        return below < 27 ? below + 9 : below - 27;
    }

    int size() {
        return top.getSize() + 36;
    }

    Inventory inventoryOf(int rawSlot) {
        return rawSlot < top.getSize() ? top : player.getInventory();
    }

    int slotOf(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : toPlayerSlot(rawSlot);
    }

    @Override
    public ItemStack getItem(int slot) {
        return inventoryOf(slot).getItem(slotOf(slot));
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        inventoryOf(slot).setItem(slotOf(slot), item);
    }

    @Override
    public ItemStack getCursor() {
        return player.getItemOnCursor();
    }

    @Override
    public void setCursor(ItemStack item) {
        player.setItemOnCursor(item);
    }
}
