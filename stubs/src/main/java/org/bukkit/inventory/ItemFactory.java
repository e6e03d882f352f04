/* Stand-in for Bukkit: the meta factory. */
package org.bukkit.inventory;

import org.bukkit.*;
import org.bukkit.inventory.meta.*;

public interface ItemFactory {
    ItemMeta getItemMeta(Material material);
}
