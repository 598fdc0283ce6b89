// Stand-in server: an inventory, a row of item slots with a holder and a title.
package standin;

import java.util.HashMap;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StandInInventory implements Inventory {
    /**
     * Every slot in this stub holds up to 64 of any item, whereas the host uses each material's
     * own maximum stack size (16 for ender pearls, 1 for tools) when adding items.
     */
    static final int MAX_STACK = 64;
    private final InventoryHolder holder;
    private final ItemStack[] slots;
    private final InventoryType type;
    private final String title;
    private Block block;

    public StandInInventory(InventoryHolder holder, int size, String title, InventoryType type) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    void setBlock(Block block) {
        this.block = block;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return slots[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    /** Merges into similar stacks first, then fills empty slots; what does not fit is returned by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = add(items[i].clone(), storageSlots());
            if (left > 0) {
                ItemStack rest = items[i].clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    /** The slots addItem may fill. */
    int storageSlots() {
        return slots.length;
    }

    /** Adds as much of {@code item} as fits into slots [0, limit); returns the amount left. */
    int add(ItemStack item, int limit) {
        int left = item.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < limit && left > 0; i++) {
                ItemStack slot = slots[i];
                if (pass == 0 && slot != null && similar(slot, item) && slot.getAmount() < MAX_STACK) {
                    int moved = Math.min(left, MAX_STACK - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    left -= moved;
                } else if (pass == 1 && slot == null) {
                    ItemStack placed = item.clone();
                    placed.setAmount(Math.min(left, MAX_STACK));
                    slots[i] = placed;
                    left -= placed.getAmount();
                }
            }
        }
        return left;
    }

    static boolean similar(ItemStack a, ItemStack b) {
        return a.getType() == b.getType() && java.util.Objects.equals(a.getItemMeta(), b.getItemMeta());
    }

    @Override
    public ItemStack[] getContents() {
        return slots.clone();
    }

    @Override
    public InventoryType getType() {
        return type;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    @Override
    public Location getLocation() {
        // Only a block set through setBlock gives a location here, so an inventory held by an
        // entity returns null, where the host returns that entity's location.
        return block == null ? null : block.getLocation();
    }
}
