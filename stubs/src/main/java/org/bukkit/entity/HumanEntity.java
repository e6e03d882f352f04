/* Stand-in for Bukkit: a human. */
package org.bukkit.entity;

import org.bukkit.inventory.*;

public interface HumanEntity extends LivingEntity, AnimalTamer {
    PlayerInventory getInventory();
}
