// Stand-in for the Bukkit API (org.bukkit.inventory.EquipmentSlotGroup), written from this project's callers.
package org.bukkit.inventory;

public final class EquipmentSlotGroup {
    public static final EquipmentSlotGroup ANY = new EquipmentSlotGroup("any");

    private final String key;

    private EquipmentSlotGroup(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return key;
    }
}
