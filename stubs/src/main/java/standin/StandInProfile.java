// Stand-in server: a player profile with its skin texture; look-ups complete at once with what the server knows.
package standin;

import java.io.Serializable;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class StandInProfile implements PlayerProfile, Serializable {
    private final UUID id;
    private final String name;
    private URL skin;

    StandInProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public PlayerTextures getTextures() {
        return url -> skin = url;
    }

    /**
     * Ignores its argument, whereas the host copies the given textures into this profile.
     */
    @Override
    public void setTextures(PlayerTextures textures) {
    }

    @Override
    public CompletableFuture<PlayerProfile> update() {
        StandInPlayer known = StandInServer.get().findKnown(id, name);
        return CompletableFuture.completedFuture(known == null ? this : new StandInProfile(known.getUniqueId(), known.getName()));
    }
}
