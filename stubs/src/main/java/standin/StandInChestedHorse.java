// Stand-in server: a donkey or mule, which can carry a chest.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.ChestedHorse;

public abstract class StandInChestedHorse extends StandInAbstractHorse implements ChestedHorse {
    private boolean chest;

    StandInChestedHorse(Location location) {
        super(location, 15, 0.175, 0.5, 15);
    }

    @Override
    public void setCarryingChest(boolean chest) {
        this.chest = chest;
    }

}
