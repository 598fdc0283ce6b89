// Stand-in server: a camel.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Camel;

public class StandInCamel extends StandInAbstractHorse implements Camel {
    StandInCamel(Location location) {
        super(location, 32, 0.09, 0.42, 0);
    }
}
