// Stand-in for the Bukkit API (org.bukkit.Material), written from this project's callers.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    ARROW,
    BARRIER(true),
    BOOK,
    CAMEL_SPAWN_EGG,
    CHEST(true),
    COMPARATOR,
    DIAMOND_HORSE_ARMOR,
    DONKEY_SPAWN_EGG,
    ENDER_CHEST(true),
    FEATHER,
    GLISTERING_MELON_SLICE,
    GLOW_BERRIES,
    GOLDEN_HORSE_ARMOR,
    GRAY_STAINED_GLASS_PANE(true),
    HOPPER(true),
    HORSE_SPAWN_EGG,
    IRON_HORSE_ARMOR,
    IRON_NUGGET,
    KNOWLEDGE_BOOK,
    LEATHER_HORSE_ARMOR,
    LIGHT_GRAY_STAINED_GLASS_PANE(true),
    LIME_DYE,
    MULE_SPAWN_EGG,
    NAME_TAG,
    NETHER_STAR,
    PAPER,
    PLAYER_HEAD,
    RED_CONCRETE(true),
    RED_STAINED_GLASS_PANE(true),
    SADDLE,
    SKELETON_HORSE_SPAWN_EGG,
    STONE(true),
    SUGAR,
    TOTEM_OF_UNDYING,
    ZOMBIE_HORSE_SPAWN_EGG,
    BUNDLE,
    WHITE_BUNDLE,
    ORANGE_BUNDLE,
    MAGENTA_BUNDLE,
    LIGHT_BLUE_BUNDLE,
    YELLOW_BUNDLE,
    LIME_BUNDLE,
    PINK_BUNDLE,
    GRAY_BUNDLE,
    LIGHT_GRAY_BUNDLE,
    CYAN_BUNDLE,
    PURPLE_BUNDLE,
    BLUE_BUNDLE,
    BROWN_BUNDLE,
    GREEN_BUNDLE,
    RED_BUNDLE,
    BLACK_BUNDLE;

    private final boolean solid;

    Material() {
        this(false);
    }

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    /**
     * Only the constants listed here can match, and a null name throws NullPointerException rather
     * than Bukkit's IllegalArgumentException.
     */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        try {
            return valueOf(n.replaceAll("\\s+", "_"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
