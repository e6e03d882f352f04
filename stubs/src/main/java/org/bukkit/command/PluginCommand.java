/* Stand-in for Bukkit: a plug-in command (constructor public for the host). */
package org.bukkit.command;

import org.bukkit.plugin.*;

public final class PluginCommand extends Command {
    private Plugin owner;
    private CommandExecutor executor;
    public PluginCommand(String name, Plugin owner) { super(name); this.owner = owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public Plugin getPlugin() { return owner; }
}
