/* Stand-in for Bukkit: a world. */
package org.bukkit;

import org.bukkit.block.*;

public interface World {
    String getName();
    Environment getEnvironment();
    long getFullTime();
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    /**
     * Lacks Bukkit's CUSTOM environment.
     */
    enum Environment { NORMAL, NETHER, THE_END }
}
