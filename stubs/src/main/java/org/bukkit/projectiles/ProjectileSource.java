/* Stand-in for Bukkit: a shooter. */
package org.bukkit.projectiles;

public interface ProjectileSource {
}
