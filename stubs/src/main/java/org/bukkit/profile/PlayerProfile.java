// Stand-in for the Bukkit API (org.bukkit.profile.PlayerProfile), written from this project's callers.
package org.bukkit.profile;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface PlayerProfile {
    UUID getUniqueId();

    String getName();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);

    CompletableFuture<PlayerProfile> update();
}
