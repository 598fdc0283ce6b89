// Stand-in server: a mule.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Mule;

public class StandInMule extends StandInChestedHorse implements Mule {
    StandInMule(Location location) {
        super(location);
    }
}
