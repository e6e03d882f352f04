/* Stand-in for Bukkit: an inventory. */
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.event.inventory.*;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    ItemStack[] getContents();
    void clear();
    InventoryType getType();
}
