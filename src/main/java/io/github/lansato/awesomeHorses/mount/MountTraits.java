/*
 * Gives players riding a skeleton horse a short, hidden night vision that lasts only while the
 * traits keep being reapplied; every other mount type gets nothing.
 */
package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.mount.model.MountType;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;

/** Applies rider-facing species traits. */
public final class MountTraits {

  /** Short duration, refreshed each time the traits are applied. */
  private static final int NIGHT_VISION_TICKS = 60;

  public void applyRidingTraits(@NotNull SummonedMount summoned) {
    if (summoned.getMount().getType() != MountType.SKELETON_HORSE) {
      return;
    }

    for (Entity passenger : summoned.getEntity().getPassengers()) {
      if (passenger instanceof Player player) {
        // Ambient, with particles and icon hidden; 60 ticks is three seconds, so the effect lapses
        // soon after reapplication stops.
        player.addPotionEffect(
            new PotionEffect(PotionEffectType.NIGHT_VISION, NIGHT_VISION_TICKS, 0, true, false, false));
      }
    }
  }
}
