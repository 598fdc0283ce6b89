// Stand-in for the Bukkit API (org.bukkit.inventory.meta.components.EquippableComponent), written from this project's callers.
package org.bukkit.inventory.meta.components;

import org.bukkit.inventory.EquipmentSlot;

public interface EquippableComponent {
    void setSlot(EquipmentSlot slot);

    void setSwappable(boolean swappable);

    void setDispensable(boolean dispensable);

    void setEquipOnInteract(boolean equip);
}
