// Stand-in server: an item's equippable component.
package standin;

import java.io.Serializable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.components.EquippableComponent;

/**
 * Keeps a slot and three flags with setters only, while Bukkit's component also has getters, an
 * equip sound, a model and allowed entities.
 */
public class StandInEquippable implements EquippableComponent, Serializable {
    private EquipmentSlot slot;
    private boolean swappable = true;
    private boolean dispensable = true;
    private boolean equipOnInteract;

    StandInEquippable copy() {
        StandInEquippable copy = new StandInEquippable();
        copy.slot = slot;
        copy.swappable = swappable;
        copy.dispensable = dispensable;
        copy.equipOnInteract = equipOnInteract;
        return copy;
    }

    @Override
    public void setSlot(EquipmentSlot slot) {
        this.slot = slot;
    }

    @Override
    public void setSwappable(boolean swappable) {
        this.swappable = swappable;
    }

    @Override
    public void setDispensable(boolean dispensable) {
        this.dispensable = dispensable;
    }

    @Override
    public void setEquipOnInteract(boolean equip) {
        equipOnInteract = equip;
    }
}
