/* Stand-in for Bukkit: a command sender. */
package org.bukkit.command;

import org.bukkit.permissions.*;

public interface CommandSender extends Permissible {
    void sendMessage(String message);
    String getName();
}
