/* Stand-in for Bukkit: a plug-in base; not API: init (the host calls it before onEnable), setEnabled public, state only. */
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.plugin.*;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, Logger logger) { this.server = server; this.description = description; this.dataFolder = dataFolder; this.logger = logger; }
    public final String getName() { return description.getName(); }
    public final PluginDescriptionFile getDescription() { return description; }
    public final File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public final Server getServer() { return server; }
    public final boolean isEnabled() { return enabled; }
    public final void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}
    /**
     * Only the bare lower-case name is tried; Bukkit also tries the plug-in-prefixed name before
     * giving null.
     */
    public PluginCommand getCommand(String name) { PluginCommand c = server.getPluginCommand(name.toLowerCase(Locale.ROOT)); return c != null && c.getPlugin() == this ? c : null; }
    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }
    public void saveResource(String resourcePath, boolean replace) {
        String path = resourcePath.replace('\\', '/');
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            // An existing file with replace false is skipped silently, where Bukkit logs a
            // warning.
            if (!out.exists() || replace) Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, e);
        }
    }
}
