// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible), written from this project's callers.
package org.bukkit.permissions;

import java.util.Set;

public interface Permissible {
    boolean hasPermission(String name);

    Set<PermissionAttachmentInfo> getEffectivePermissions();
}
