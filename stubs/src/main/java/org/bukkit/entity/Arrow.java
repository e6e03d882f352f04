/* Stand-in for Bukkit: an arrow. */
package org.bukkit.entity;

public interface Arrow extends Projectile {
}
