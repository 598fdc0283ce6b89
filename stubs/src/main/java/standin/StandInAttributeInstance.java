// Stand-in server: an attribute with its base value and modifiers.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

public class StandInAttributeInstance implements AttributeInstance {
    private double base;
    private final List<AttributeModifier> modifiers = new ArrayList<>();

    StandInAttributeInstance(double base) {
        this.base = base;
    }

    @Override
    public double getBaseValue() {
        return base;
    }

    @Override
    public void setBaseValue(double value) {
        base = value;
    }

    /** Base plus the added amounts, then each scalar modifier multiplies by (1 + amount). */
    @Override
    public double getValue() {
        double value = base;
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) value += m.getAmount();
        }
        for (AttributeModifier m : modifiers) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) value *= 1 + m.getAmount();
        }
        return value;
    }

    @Override
    public Collection<AttributeModifier> getModifiers() {
        return List.copyOf(modifiers);
    }

    /** Refuses a second modifier under the same key, as the host does. */
    @Override
    public void addModifier(AttributeModifier modifier) {
        for (AttributeModifier m : modifiers) {
            if (m.getKey().equals(modifier.getKey())) throw new IllegalArgumentException("Modifier is already applied: " + m.getKey());
        }
        modifiers.add(modifier);
    }

    @Override
    public void removeModifier(AttributeModifier modifier) {
        modifiers.removeIf(m -> m.getKey().equals(modifier.getKey()));
    }
}
