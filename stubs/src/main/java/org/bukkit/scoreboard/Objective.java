/* Stand-in for Bukkit: an objective. */
package org.bukkit.scoreboard;

public interface Objective {
    String getName();
    String getDisplayName();
    void unregister();
    Score getScore(String entry);
    void setDisplaySlot(DisplaySlot slot);
    DisplaySlot getDisplaySlot();
    Scoreboard getScoreboard();
}
