/* Stand-in for Bukkit: a score. */
package org.bukkit.scoreboard;

public interface Score {
    String getEntry();
    int getScore();
    void setScore(int score);
}
