/* Stand-in for Bukkit: the console. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
