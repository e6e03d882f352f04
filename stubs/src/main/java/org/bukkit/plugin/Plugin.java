/* Stand-in for Bukkit: a plug-in. */
package org.bukkit.plugin;

import java.io.*;
import java.util.logging.*;
import org.bukkit.*;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    File getDataFolder();
    boolean isEnabled();
    Logger getLogger();
    Server getServer();
    void onEnable();
    void onDisable();
}
