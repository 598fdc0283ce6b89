// Stand-in server: a zombie horse.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.ZombieHorse;

public class StandInZombieHorse extends StandInAbstractHorse implements ZombieHorse {
    StandInZombieHorse(Location location) {
        super(location, 25, 0.2, 0.7, 0);
    }
}
