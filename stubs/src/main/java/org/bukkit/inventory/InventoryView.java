/* Stand-in for Bukkit: an inventory window. */
package org.bukkit.inventory;

import org.bukkit.entity.*;
import org.bukkit.event.inventory.*;

public interface InventoryView {
    Inventory getTopInventory();
    HumanEntity getPlayer();
    InventoryType getType();
}
