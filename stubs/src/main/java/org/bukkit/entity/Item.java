/* Stand-in for Bukkit: a dropped item. */
package org.bukkit.entity;

import org.bukkit.inventory.*;

public interface Item extends Entity {
    ItemStack getItemStack();
}
