// Stand-in server: a living entity: attributes, health, potion effects.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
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

    /** Health, attributes with their modifiers, potion effects, fire and velocity, for the console's "stats". */
    public List<String> stats() {
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.ROOT, "health %.2f/%.2f, fire %d, velocity %s, %s", health,
                getAttribute(Attribute.MAX_HEALTH).getValue(), fireTicks(), String.format(Locale.ROOT, "%.2f %.2f %.2f", getVelocity().getX(), getVelocity().getY(), getVelocity().getZ()), isOnGround() ? "on ground" : "in the air"));
        attributes.entrySet().stream().sorted(Map.Entry.comparingByKey(Comparator.comparing(Attribute::toString))).forEach(e ->
                lines.add(String.format(Locale.ROOT, "%s %.4f (base %.4f%s)", e.getKey().toString().replaceAll(".*\\[key=(.*)]", "$1"), e.getValue().getValue(), e.getValue().getBaseValue(),
                        e.getValue().getModifiers().stream().map(m -> ", " + m.getKey().getKey() + " " + m.getOperation() + " "
                                + String.format(Locale.ROOT, "%.4f", m.getAmount())).collect(Collectors.joining()))));
        effects.forEach(e -> lines.add("effect " + e.getType() + " " + e.getAmplifier() + " for " + e.getDuration() + " ticks"));
        return lines;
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
        // Eyes always sit 1.6 above the feet in this stub, whereas the host uses the entity's own
        // eye height, which varies with entity type and pose.
        return getLocation().add(0, 1.6, 0);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // A new effect always replaces an existing one of the same type and the call returns true,
        // and durations never count down here, unlike the host, which merges effects by strength
        // and expires them.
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
        // Only stores the flag, and nothing in this class reads it, whereas the host stops the
        // mob's own movement and goals.
        this.ai = ai;
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
        removeWhenFarAway = remove;
    }
}
