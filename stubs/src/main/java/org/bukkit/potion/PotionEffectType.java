// Stand-in for the Bukkit API (org.bukkit.potion.PotionEffectType), written from this project's callers.
package org.bukkit.potion;

/**
 * Only three types exist here, unlike Bukkit's full registry.
 */
public abstract class PotionEffectType {
    public static final PotionEffectType LEVITATION = new Named("levitation");
    public static final PotionEffectType NIGHT_VISION = new Named("night_vision");
    public static final PotionEffectType SLOW_FALLING = new Named("slow_falling");

    private static final class Named extends PotionEffectType {
        private final String key;

        Named(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }
}
