/* Stand-in for Bukkit: a persistent data holder. */
package org.bukkit.persistence;

public interface PersistentDataHolder {
    PersistentDataContainer getPersistentDataContainer();
}
