// Stand-in for the Bukkit API (org.bukkit.profile.PlayerTextures), written from this project's callers.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    void setSkin(URL skinUrl);
}
