/* Stand-in for PlaceholderAPI: the base class of a placeholder expansion. */
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import standin.Plugins;

/** Answers %identifier_params% placeholders once registered with the installed PlaceholderAPI. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public String onRequest(OfflinePlayer player, String params) { return null; }

    /** Hands this expansion to the stand-in PlaceholderAPI; false when it is not installed. */
    public boolean register() {
        return Bukkit.getPluginManager().getPlugin("PlaceholderAPI") instanceof Plugins.Papi papi && papi.isEnabled() && papi.add(this);
    }
}
