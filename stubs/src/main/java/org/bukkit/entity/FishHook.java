/* Stand-in for Bukkit: a fishing hook. */
package org.bukkit.entity;

public interface FishHook extends Projectile {
}
