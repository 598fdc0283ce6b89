// Stand-in server: the meta of a player head, with its owner profile.
package standin;

import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

public class StandInSkullMeta extends StandInItemMeta implements SkullMeta {
    private StandInProfile owner;

    @Override
    public void setOwnerProfile(PlayerProfile profile) {
        owner = (StandInProfile) profile;
    }

}
