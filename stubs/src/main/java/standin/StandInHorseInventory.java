// Stand-in server: a horse's inventory: saddle 0, body armor 1, then the chest slots of a donkey or mule.
package standin;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.ItemStack;

public class StandInHorseInventory extends StandInInventory implements HorseInventory {
    StandInHorseInventory(StandInAbstractHorse horse, int chestSlots) {
        super(horse, 2 + chestSlots, horse.getName(), InventoryType.CHEST);
    }

    @Override
    public ItemStack getSaddle() {
        return getItem(0);
    }

    @Override
    public void setSaddle(ItemStack stack) {
        setItem(0, stack);
    }

    @Override
    public void setArmor(ItemStack stack) {
        setItem(1, stack);
    }
}
