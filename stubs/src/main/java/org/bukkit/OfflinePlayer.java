/* Stand-in for Bukkit: a known player. */
package org.bukkit;

import java.util.*;
import org.bukkit.entity.*;

public interface OfflinePlayer {
    boolean isOnline();
    Player getPlayer();
    String getName();
    UUID getUniqueId();
}
