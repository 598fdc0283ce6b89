// Stand-in for the Bukkit API (org.bukkit.Input), written from this project's callers.
package org.bukkit;

public interface Input {
    boolean isJump();
}
