// Stand-in server: a skeleton horse.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.SkeletonHorse;

public class StandInSkeletonHorse extends StandInAbstractHorse implements SkeletonHorse {
    StandInSkeletonHorse(Location location) {
        super(location, 15, 0.2, 0.7, 0);
    }
}
