// Stand-in for the Bukkit API (org.bukkit.inventory.meta.SkullMeta), written from this project's callers.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    void setOwnerProfile(PlayerProfile profile);
}
