// Stand-in server: a living entity: attributes, health, potion effects.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;

public class StandInLivingEntity extends StandInEntity implements LivingEntity {
    private final Map<Attribute, StandInAttributeInstance> attributes = new HashMap<>();
    private final List<PotionEffect> effects = new ArrayList<>();
    private double health;
    private boolean ai = true;
    private boolean removeWhenFarAway;

    StandInLivingEntity(UUID id, Location location, double maxHealth, double speed) {
        super(id, location);
        attributes.put(Attribute.MAX_HEALTH, new StandInAttributeInstance(maxHealth));
        attributes.put(Attribute.MOVEMENT_SPEED, new StandInAttributeInstance(speed));
        attributes.put(Attribute.ARMOR, new StandInAttributeInstance(0));
        attributes.put(Attribute.SAFE_FALL_DISTANCE, new StandInAttributeInstance(3));
        health = maxHealth;
    }

    void addAttribute(Attribute attribute, double base) {
        attributes.put(attribute, new StandInAttributeInstance(base));
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    @Override
    public double getHealth() {
        return health;
    }

    /** Refuses a value outside 0 to max health, as the host does. */
    @Override
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) throw new IllegalArgumentException("Health must be between 0 and " + max + ", was " + health);
        this.health = health;
    }

    void resetHealth() {
        health = getAttribute(Attribute.MAX_HEALTH).getValue();
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, 1.6, 0);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.removeIf(e -> e.getType() == effect.getType());
        return effects.add(effect);
    }

    /** The entity line of the console, with the potion effects it was given. */
    @Override
    public String describe() {
        return super.describe() + (effects.isEmpty() ? "" : " effects=" + effects.stream().map(e -> e.getType() + "/" + e.getAmplifier()).toList());
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        removeWhenFarAway = remove;
    }
}
