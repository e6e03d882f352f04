/* Stand-in for Bukkit: a permission holder. */
package org.bukkit.permissions;

public interface Permissible {
    boolean hasPermission(String name);
    boolean isPermissionSet(String name);
}
