// Stand-in for the Bukkit API (org.bukkit.block.BlockState), written from this project's callers.
package org.bukkit.block;

public interface BlockState {
}
