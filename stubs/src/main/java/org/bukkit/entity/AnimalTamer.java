/* Stand-in for Bukkit: a tamer. */
package org.bukkit.entity;

import java.util.*;

public interface AnimalTamer {
    String getName();
    UUID getUniqueId();
}
