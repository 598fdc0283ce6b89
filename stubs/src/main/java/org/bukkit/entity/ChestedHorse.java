// Stand-in for the Bukkit API (org.bukkit.entity.ChestedHorse), written from this project's callers.
package org.bukkit.entity;

public interface ChestedHorse extends AbstractHorse {
    void setCarryingChest(boolean chest);
}
