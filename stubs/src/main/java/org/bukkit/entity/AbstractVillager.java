/* Stand-in for Bukkit: a trader. */
package org.bukkit.entity;

import org.bukkit.inventory.*;

public interface AbstractVillager extends LivingEntity, Merchant {
}
