// Stand-in server: the common part of the six horse kinds: tamed owner, age, inventory, jump strength.
package standin;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.inventory.AbstractHorseInventory;

public abstract class StandInAbstractHorse extends StandInLivingEntity implements AbstractHorse {
    private final StandInHorseInventory inventory;
    private boolean tamed;
    private AnimalTamer owner;
    private boolean adult = true;

    StandInAbstractHorse(Location location, double maxHealth, double speed, double jump, int chestSlots) {
        super(UUID.randomUUID(), location, maxHealth, speed);
        addAttribute(Attribute.JUMP_STRENGTH, jump);
        inventory = new StandInHorseInventory(this, chestSlots);
    }

    @Override
    public AbstractHorseInventory getInventory() {
        return inventory;
    }

    @Override
    public double getJumpStrength() {
        return getAttribute(Attribute.JUMP_STRENGTH).getValue();
    }

    @Override
    public boolean isTamed() {
        return tamed;
    }

    @Override
    public void setTamed(boolean tamed) {
        this.tamed = tamed;
    }

    @Override
    public AnimalTamer getOwner() {
        return owner;
    }

    @Override
    public void setOwner(AnimalTamer owner) {
        this.owner = owner;
        if (owner != null) tamed = true;
    }

    /**
     * Only sets a flag and keeps no age counter, while in Bukkit setAdult sets the age to 0.
     */
    @Override
    public void setAdult() {
        adult = true;
    }

    @Override
    public String describe() {
        return super.describe() + (tamed ? " tamed" + (owner == null ? "" : " by " + owner.getName()) : "")
                + (inventory.getSaddle() == null ? "" : " saddled");
    }
}
