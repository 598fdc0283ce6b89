package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.SafeNames;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.MountKeys;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.EquippableComponent;
import org.jetbrains.annotations.NotNull;

/** Builds the horse-item {@link ItemStack}: tagged with the mount id, named and lored per
 *  language, and not equippable. Refreshable in-place after the mount changes. */
public final class HorseItemFactory {

    private final MountKeys keys;
    private final ConfigService config;
    private final MountLore mountLore;

    public HorseItemFactory(@NotNull MountKeys keys, @NotNull ConfigService config, @NotNull MountLore mountLore) {
        this.keys = keys;
        this.config = config;
        this.mountLore = mountLore;
    }

    /** Creates a fresh horse item for {@code mount} in {@code language}. */
    public @NotNull ItemStack create(@NotNull Mount mount, @NotNull String language) {
        ItemStack item = MountIcon.base(mount);
        ItemMeta meta = item.getItemMeta();
        // The mount id tag is what HorseItemProtection.isHorseItem and mountId read to recognise
        // the item.
        keys.writeMountId(meta, mount.getId());
        applyCosmetics(meta, mount, language);
        item.setItemMeta(meta);
        return item;
    }

    /** Re-applies name, lore and the non-equippable setting to an existing horse item. */
    public void refreshLore(@NotNull ItemStack token, @NotNull Mount mount, @NotNull String language) {
        ItemMeta meta = token.getItemMeta();
        if (meta == null) return;
        applyCosmetics(meta, mount, language);
        token.setItemMeta(meta);
    }

    /** Re-applies cosmetics to every horse item for {@code mount} in the player's inventory. */
    public void refreshInInventory(@NotNull Player player, @NotNull Mount mount, @NotNull String language) {
        ItemStack[] contents = player.getInventory().getContents();
        // An index loop lets each refreshed stack be stored back into its own slot.
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            // Skips empty slots, untagged items and horse items of other mounts.
            if (item == null || keys.readMountId(item).filter(mount.getId()::equals).isEmpty()) continue;
            refreshLore(item, mount, language);
            // Stores the updated stack back into slot i so the inventory holds the refreshed meta.
            player.getInventory().setItem(i, item);
        }
    }

    private void applyCosmetics(ItemMeta meta, Mount mount, String language) {
        // A null or blank display name falls back to the configured name of the mount type.
        String rawName = mount.getDisplayName() != null && !mount.getDisplayName().isBlank()
                ? mount.getDisplayName()
                : config.typeName(mount.getType());
        // The rarity colour is prefixed before SafeNames.render, so it is rendered together with
        // the name, then serialized to section-sign text for setDisplayName.
        meta.setDisplayName(legacy(SafeNames.render(config.rarityNameColor(mount.getRarity()) + rawName)));
        meta.setLore(buildLore(mount, language));
        makeNonEquippable(meta);
    }

    /** Keeps the token from being worn, swapped onto the body or dispensed as equipment. */
    private void makeNonEquippable(ItemMeta meta) {
        // HAND slot with swapping, dispensing and equip-on-interact all off keeps the token out of
        // armor slots.
        EquippableComponent equippable = meta.getEquippable();
        equippable.setSlot(EquipmentSlot.HAND);
        equippable.setSwappable(false);
        equippable.setDispensable(false);
        equippable.setEquipOnInteract(false);
        meta.setEquippable(equippable);
    }

    private List<String> buildLore(Mount mount, String language) {
        List<String> lore = new ArrayList<>();
        for (Component line : mountLore.build(mount, language)) lore.add(legacy(line));
        return lore;
    }

    private String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
