/* Stand-in for Bukkit: a namespaced key. */
package org.bukkit;

import java.util.*;
import org.bukkit.plugin.*;

public final class NamespacedKey {
    private final String namespace, key;
    /**
     * Accepts any text; Bukkit rejects invalid namespace or key characters with
     * IllegalArgumentException.
     */
    public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }
    public NamespacedKey(Plugin plugin, String key) { this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT)); }
    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }
    public String getNamespace() { return namespace; }
    public String getKey() { return key; }
    public boolean equals(Object o) { return o instanceof NamespacedKey k && k.toString().equals(toString()); }
    public int hashCode() { return toString().hashCode(); }
    public String toString() { return namespace + ":" + key; }
}
