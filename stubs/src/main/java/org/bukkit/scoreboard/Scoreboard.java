/* Stand-in for Bukkit: a scoreboard. */
package org.bukkit.scoreboard;

import java.util.*;

public interface Scoreboard {
    Objective registerNewObjective(String name, String criteria, String displayName);
    Objective getObjective(String name);
    Objective getObjective(DisplaySlot slot);
    Set<Objective> getObjectives();
    Set<String> getEntries();
}
