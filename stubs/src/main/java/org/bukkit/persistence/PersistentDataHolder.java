// Stand-in for the Bukkit API (org.bukkit.persistence.PersistentDataHolder), written from this project's callers.
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
