/*
 * Mirrors a mount's equipment record onto the vanilla horse inventory so the entity shows its
 * saddle, armor and chest. sync does nothing for entities outside the horse family; otherwise it
 * writes the saddle slot, then writes armor only for plain horses and the chest flag only for
 * chested kinds. Armor and storage ids are resolved through the item catalog, and an unknown id or
 * unsuitable item empties the slot.
 */
package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;

import org.bukkit.Material;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Syncs a mount's native inventory slots with its equipment snapshot. */
public final class MountNativeEquipment {

  public void sync(
      @NotNull LivingEntity entity,
      @NotNull MountEquipment equipment,
      @NotNull ItemCatalog catalog) {
    if (!(entity instanceof AbstractHorse horse)) {
      return;
    }

    boolean saddled = equipment.get(ItemRole.SADDLE).isPresent();
    // Passing null empties the slot, so dropping the saddle from the record unsaddles the entity.
    horse.getInventory().setSaddle(saddled ? new ItemStack(Material.SADDLE) : null);

    if (horse instanceof Horse plainHorse) {
      plainHorse.getInventory().setArmor(nativeArmor(equipment, catalog));
    }
    if (horse instanceof ChestedHorse chested) {
      chested.setCarryingChest(hasStorage(equipment, catalog));
    }
  }

  private boolean hasStorage(MountEquipment equipment, ItemCatalog catalog) {
    String definitionId = equipment.get(ItemRole.STORAGE).orElse(null);
    if (definitionId == null) {
      return false;
    }
    ItemDefinition definition = catalog.get(definitionId);
    // A storage item with zero slots counts as no chest.
    return definition != null && definition.storageSlots() > 0;
  }

  @Nullable
  private ItemStack nativeArmor(MountEquipment equipment, ItemCatalog catalog) {
    String definitionId = equipment.get(ItemRole.ARMOR).orElse(null);
    if (definitionId == null) {
      return null;
    }
    ItemDefinition definition = catalog.get(definitionId);
    if (definition == null) {
      return null;
    }

    // Only the four vanilla horse armors may enter the slot; any other or unmatched material
    // leaves it empty.
    Material material = Material.matchMaterial(definition.material());
    return material == null || !isHorseArmor(material) ? null : new ItemStack(material);
  }

  private boolean isHorseArmor(Material material) {
    return switch (material) {
      case LEATHER_HORSE_ARMOR,
          IRON_HORSE_ARMOR,
          GOLDEN_HORSE_ARMOR,
          DIAMOND_HORSE_ARMOR ->
          true;
      default -> false;
    };
  }
}
