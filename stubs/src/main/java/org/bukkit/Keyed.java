/* Stand-in for Bukkit: a keyed thing. */
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
