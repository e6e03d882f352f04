/* Stand-in for Bukkit: a command. */
package org.bukkit.command;

import java.util.*;

public abstract class Command {
    private String name;
    private List<String> aliases = new ArrayList<>();
    private String permission;
    protected Command(String name) { this.name = name; }
    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    /**
     * Keeps the caller's list itself; Bukkit copies it when the command is unregistered.
     */
    public Command setAliases(List<String> aliases) { this.aliases = aliases; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
