// Stand-in for the Bukkit API (org.bukkit.entity.LivingEntity), written from this project's callers.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.attribute.Attributable;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Attributable, Damageable {
    Location getEyeLocation();

    boolean addPotionEffect(PotionEffect effect);

    void setAI(boolean ai);

    void setRemoveWhenFarAway(boolean remove);
}
