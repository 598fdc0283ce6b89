// Stand-in for the Bukkit API (org.bukkit.Particle), written from this project's callers.
package org.bukkit;

public enum Particle {
    CLOUD
}
