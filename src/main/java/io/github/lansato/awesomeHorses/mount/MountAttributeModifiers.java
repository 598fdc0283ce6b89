package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.api.stat.StatBonus;
import io.github.lansato.awesomeHorses.api.stat.StatContributorRegistry;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.mount.model.MountStats;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies a mount's currently-equipped items and stat contributions as Bukkit
 * attribute modifiers on the spawned entity, and scales movement speed for the
 * acceleration ramp.
 *
 * <p>Equipment modifiers live under the {@code equip_} key prefix and contribution
 * modifiers under {@code contrib_}, so {@link #clear} can remove exactly ours and
 * never touch modifiers owned by other plugins or by the entity's intrinsic attributes.</p>
 */
public final class MountAttributeModifiers {

    private static final String KEY_PREFIX = "equip_";

    /** Key prefix for stat contributor bonuses. */
    private static final String CONTRIB_PREFIX = "contrib_";

    /** Key for the acceleration-ramp multiplier. It is removed before each re-apply
     *  so it does not compound. */
    private static final String ACCEL_KEY = "accel_ramp";

    /** Attributes that may carry equip_ or contrib_ modifiers. */
    private static final Set<Attribute> EQUIP_ATTRIBUTES = Set.of(
        Attribute.MOVEMENT_SPEED,
        Attribute.JUMP_STRENGTH,
        Attribute.MAX_HEALTH,
        Attribute.ARMOR,
        Attribute.SAFE_FALL_DISTANCE
    );

    private final Plugin plugin;
    private final String namespace;
    private final StatContributorRegistry statContributors;

    /**
     * @param statContributors bonus registry; its combined result is applied
     *                         alongside equipment
     */
    public MountAttributeModifiers(@NotNull Plugin plugin, @NotNull StatContributorRegistry statContributors) {
        this.plugin = plugin;
        this.statContributors = statContributors;
        // The namespace is taken from a throwaway key built with this plugin. Later comparisons
        // then match exactly the namespace NamespacedKey gives this plugin's keys.
        this.namespace = new NamespacedKey(plugin, "probe").getNamespace();
    }

    /**
     * Replace the mount's plugin-applied modifiers with those for the
     * currently-equipped items in {@code equipment} and the mount's stat contributions.
     *
     * <p>{@code speed} and {@code jump} are stored on {@link ItemDefinition}
     * in blocks/sec and blocks-of-jump; this method converts them to Bukkit
     * attribute units via {@link MountStats}.</p>
     */
    public void apply(@NotNull LivingEntity entity,
                      @NotNull Mount mount,
                      @NotNull MountEquipment equipment,
                      @NotNull ItemCatalog catalog) {
        // Clears first so a re-apply does not stack a second modifier under the same key. clear
        // leaves accel_ramp in place, so the acceleration ramp survives re-equipping.
        clear(entity);

        // Jump bonuses are jump heights in blocks; they are summed and applied as a
        // single jump-strength delta from the base.
        double jumpHeightBonusBlocks = 0.0;

        for (Map.Entry<ItemRole, String> entry : equipment.asMap().entrySet()) {
            ItemDefinition def = catalog.get(entry.getValue());
            // Item ids the catalog does not know are skipped silently.
            if (def == null) continue;

            for (Map.Entry<String, Double> mod : def.modifiers().entrySet()) {
                String stat = mod.getKey();
                double rawAmount = mod.getValue();
                // Jump heights from all items are summed into one modifier. Height is not linear
                // in strength, so separate per-item strength deltas would not add up to the summed
                // height.
                if (stat.equalsIgnoreCase("jump")) {
                    jumpHeightBonusBlocks += rawAmount;
                } else {
                    // speed is authored in blocks/sec on ItemDefinition
                    double amount = stat.equalsIgnoreCase("speed")
                        ? MountStats.speedFromBlocksPerSecond(rawAmount)
                        : rawAmount;
                    // Stats other than speed and jump pass through unconverted. Names attributeFor
                    // does not know are dropped there.
                    applyModifier(entity, entry.getKey(), stat, amount);
                }
            }
        }
        // Applied after the loop because it needs the total from every item.
        applyJumpHeightBonus(entity, jumpHeightBonusBlocks);

        // Contributions are added straight in attribute units. Unlike equipment, their speed and
        // jump are not converted through MountStats.
        applyContributions(entity, statContributors.total(mount));
    }

    /**
     * Add a single incremental jump-strength delta so the horse jumps {@code bonusHeightBlocks}
     * higher than its base. No-op when there is no bonus or the entity has no jump attribute.
     * Converts through {@link MountStats} since jump height doesn't scale linearly with
     * jump strength.
     */
    private void applyJumpHeightBonus(LivingEntity entity, double bonusHeightBlocks) {
        // An exact-zero check: opposing bonuses that cancel out also add nothing.
        if (bonusHeightBlocks == 0.0) return;
        AttributeInstance instance = entity.getAttribute(Attribute.JUMP_STRENGTH);
        if (instance == null) return;
        double base = instance.getBaseValue();
        double targetHeight = MountStats.jumpHeightInBlocks(base) + bonusHeightBlocks;
        // The delta is measured from the base value only, so other jump modifiers on the entity
        // are not folded in.
        double deltaStrength = MountStats.jumpStrengthFromHeight(targetHeight) - base;
        // The key carries the equip_ prefix, so clear removes it with the other equipment
        // modifiers.
        NamespacedKey key = new NamespacedKey(plugin, KEY_PREFIX + "jump");
        instance.addModifier(new AttributeModifier(
            key, deltaStrength, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
    }

    /**
     * Apply the combined {@link StatBonus} as additive {@code contrib_} attribute
     * modifiers. No-op for a zero bonus.
     */
    private void applyContributions(LivingEntity entity, StatBonus bonus) {
        if (bonus.isZero()) return;
        applyContribModifier(entity, "speed", bonus.speed());
        applyContribModifier(entity, "jump", bonus.jump());
        applyContribModifier(entity, "health", bonus.health());
        applyContribModifier(entity, "armor", bonus.armor());
    }

    private void applyContribModifier(LivingEntity entity, String stat, double delta) {
        if (delta == 0.0) return;
        Attribute attr = attributeFor(stat);
        if (attr == null) return;
        AttributeInstance instance = entity.getAttribute(attr);
        if (instance == null) return;
        // One key per stat under contrib_, which isOurs recognises.
        NamespacedKey key = new NamespacedKey(plugin, CONTRIB_PREFIX + stat.toLowerCase(Locale.ROOT));
        instance.addModifier(new AttributeModifier(
            key, delta, AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
    }

    /**
     * Scale the entity's movement speed by {@code fraction} ∈ [0,1] (1.0 = full / restored),
     * via a single multiplicative {@code accel_ramp} modifier. Removes any prior one first so
     * the multiplier tracks {@code fraction} rather than compounding. {@link #clear} does not
     * remove this modifier.
     */
    public void applyAccelerationScale(@NotNull LivingEntity entity, double fraction) {
        AttributeInstance instance = entity.getAttribute(Attribute.MOVEMENT_SPEED);
        if (instance == null) return;
        // Removed before re-adding, so the multiplier reflects only this fraction instead of
        // compounding.
        removeAcceleration(instance);
        // A fraction of 1.0 or more leaves no modifier, i.e. unscaled speed. MULTIPLY_SCALAR_1
        // multiplies by 1 + amount: fraction 0.25 gives amount -0.75 and a factor of 0.25.
        if (fraction < 1.0) {
            NamespacedKey key = new NamespacedKey(plugin, ACCEL_KEY);
            instance.addModifier(new AttributeModifier(
                key, fraction - 1.0, AttributeModifier.Operation.MULTIPLY_SCALAR_1, EquipmentSlotGroup.ANY));
        }
    }

    /** Remove the acceleration-ramp modifier. */
    public void clearAcceleration(@NotNull LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(Attribute.MOVEMENT_SPEED);
        if (instance != null) removeAcceleration(instance);
    }

    /**
     * The entity's current top movement speed (Bukkit units): {@code base + Σ ADD_NUMBER}
     * modifiers. The acceleration multiplier is a separate {@code MULTIPLY_SCALAR_1} modifier,
     * so it's excluded here.
     */
    public double topMovementSpeed(@NotNull LivingEntity entity) {
        AttributeInstance instance = entity.getAttribute(Attribute.MOVEMENT_SPEED);
        // 0.0 when the entity has no movement-speed attribute.
        if (instance == null) return 0.0;
        double value = instance.getBaseValue();
        for (AttributeModifier m : instance.getModifiers()) {
            // Only ADD_NUMBER modifiers count, including those of other plugins. Scalar and
            // multiply modifiers, accel_ramp among them, are left out.
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        }
        return value;
    }

    private void removeAcceleration(AttributeInstance instance) {
        // Iterates a copy so removing modifiers does not disturb the loop.
        for (AttributeModifier modifier : List.copyOf(instance.getModifiers())) {
            NamespacedKey k = modifier.getKey();
            // Needs both our namespace and the exact key. Another plugin's accel_ramp is left
            // alone.
            if (k != null && namespace.equals(k.getNamespace()) && ACCEL_KEY.equals(k.getKey())) {
                instance.removeModifier(modifier);
            }
        }
    }

    /**
     * Remove every plugin-applied equipment and contribution modifier from the entity,
     * leaving its intrinsic attributes untouched.
     */
    public void clear(@NotNull LivingEntity entity) {
        // This set covers every attribute attributeFor can return, so each equip_ and contrib_
        // modifier is reached.
        for (Attribute attribute : EQUIP_ATTRIBUTES) {
            AttributeInstance instance = entity.getAttribute(attribute);
            if (instance == null) continue;
            for (AttributeModifier modifier : List.copyOf(instance.getModifiers())) {
                if (isOurs(modifier.getKey())) {
                    instance.removeModifier(modifier);
                }
            }
        }
    }

    private void applyModifier(LivingEntity entity, ItemRole role, String stat, double amount) {
        Attribute attr = attributeFor(stat);
        if (attr == null) return;
        AttributeInstance instance = entity.getAttribute(attr);
        if (instance == null) return;
        // The key is role name plus stat, both lowercased, e.g. stat "Speed" yields a key ending
        // in _speed. Each role/stat pair therefore gets its own modifier.
        NamespacedKey key = new NamespacedKey(plugin, KEY_PREFIX + role.name().toLowerCase(Locale.ROOT)
            + "_" + stat.toLowerCase(Locale.ROOT));
        instance.addModifier(new AttributeModifier(key, amount,
            AttributeModifier.Operation.ADD_NUMBER, EquipmentSlotGroup.ANY));
    }

    /**
     * Owns both the {@code equip_} (equipment) and {@code contrib_} (contribution) prefixes, so
     * {@link #clear} strips both kinds of modifiers in a single pass.
     */
    private boolean isOurs(@Nullable NamespacedKey key) {
        // accel_ramp matches neither prefix, so clear never removes it.
        return key != null && namespace.equals(key.getNamespace())
            && (key.getKey().startsWith(KEY_PREFIX) || key.getKey().startsWith(CONTRIB_PREFIX));
    }

    private Attribute attributeFor(String stat) {
        // Lowercased with Locale.ROOT, so matching does not change with the server's default
        // locale.
        return switch (stat.toLowerCase(Locale.ROOT)) {
            case "speed" -> Attribute.MOVEMENT_SPEED;
            case "jump" -> Attribute.JUMP_STRENGTH;
            case "health" -> Attribute.MAX_HEALTH;
            case "armor" -> Attribute.ARMOR;
            case "safe_fall" -> Attribute.SAFE_FALL_DISTANCE;
            default -> null;
        };
    }
}
