/* Stand-in for Bukkit: a tameable animal. */
package org.bukkit.entity;

public interface Tameable extends LivingEntity {
    AnimalTamer getOwner();
}
