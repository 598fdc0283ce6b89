// Stand-in for the Bukkit API (org.bukkit.command.ConsoleCommandSender), written from this project's callers.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
