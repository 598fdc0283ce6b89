// Stand-in for the Bukkit API (org.bukkit.command.ProxiedCommandSender), written from this project's callers.
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
    CommandSender getCallee();
}
