/* Stand-in for Bukkit: a monster. */
package org.bukkit.entity;

public interface Monster extends LivingEntity {
}
