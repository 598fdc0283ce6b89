// Stand-in server: a donkey.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Donkey;

public class StandInDonkey extends StandInChestedHorse implements Donkey {
    StandInDonkey(Location location) {
        super(location);
    }
}
