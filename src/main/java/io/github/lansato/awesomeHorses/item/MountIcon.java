package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountType;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/**
 * The mount icon's base item — a spawn egg, a player head or the mount's configured material.
 */
public final class MountIcon {

    private MountIcon() {}

    /** The mount's own material choice, else a theme head, else a spawn egg by type. */
    public static @NotNull ItemStack base(@NotNull Mount mount) {
        // The resolution order is configured material, then head texture, then a spawn egg for the
        // mount type.
        Material material = resolveMaterial(mount);
        ItemStack base = new ItemStack(material);
        ItemMeta meta = base.getItemMeta();
        // Only a player head gets the texture. A configured material wins over a head texture, so
        // the texture is ignored in that case.
        if (material == Material.PLAYER_HEAD && meta instanceof SkullMeta skullMeta) {
            HeadTextures.apply(skullMeta, mount.getHeadTexture());
        }
        // Zero or a negative value sets no custom model data.
        if (mount.getIconModelData() > 0) {
            meta.setCustomModelData(mount.getIconModelData());
        }
        // getItemMeta returns a copy, so the changes only apply once the meta is written back.
        base.setItemMeta(meta);
        return base;
    }

    private static Material resolveMaterial(Mount mount) {
        String configured = mount.getIconMaterial();
        if (configured != null && !configured.isBlank()) {
            // matchMaterial ignores case and accepts a "minecraft:" prefix. An unknown name falls
            // through to the head or egg fallback instead of failing.
            Material material = Material.matchMaterial(configured);
            if (material != null) return material;
        }
        // A head texture takes precedence over the egg fallback.
        if (mount.getHeadTexture() != null && !mount.getHeadTexture().isBlank()) return Material.PLAYER_HEAD;
        return eggFor(mount.getType());
    }

    private static Material eggFor(MountType type) {
        // The exhaustive enum switch has no default, so adding a MountType constant will not
        // compile until it is mapped here.
        return switch (type) {
            case HORSE -> Material.HORSE_SPAWN_EGG;
            case DONKEY -> Material.DONKEY_SPAWN_EGG;
            case MULE -> Material.MULE_SPAWN_EGG;
            case CAMEL -> Material.CAMEL_SPAWN_EGG;
            case SKELETON_HORSE -> Material.SKELETON_HORSE_SPAWN_EGG;
            case ZOMBIE_HORSE -> Material.ZOMBIE_HORSE_SPAWN_EGG;
        };
    }
}
