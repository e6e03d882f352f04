/* Stand-in for Bukkit: the server. */
package org.bukkit;

import java.util.*;
import java.util.logging.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.scheduler.*;
import org.bukkit.scoreboard.*;

public interface Server {
    String getName();
    String getVersion();
    String getBukkitVersion();
    int getPort();
    int getMaxPlayers();
    Collection<? extends Player> getOnlinePlayers();
    Player getPlayer(String name);
    Player getPlayerExact(String name);
    ScoreboardManager getScoreboardManager();
    PluginManager getPluginManager();
    ServicesManager getServicesManager();
    BukkitScheduler getScheduler();
    boolean dispatchCommand(CommandSender sender, String line);
    ConsoleCommandSender getConsoleSender();
    ItemFactory getItemFactory();
    List<World> getWorlds();
    World getWorld(String name);
    Logger getLogger();
    PluginCommand getPluginCommand(String name);
}
