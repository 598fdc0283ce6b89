// Stand-in for the Bukkit API (org.bukkit.inventory.meta.ItemMeta), written from this project's callers.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder, Cloneable {
    void setDisplayName(String name);

    void setLore(List<String> lore);

    void setCustomModelData(Integer data);

    void addItemFlags(ItemFlag... flags);

    void setEnchantmentGlintOverride(Boolean override);

    EquippableComponent getEquippable();

    void setEquippable(EquippableComponent equippable);

    ItemMeta clone();
}
