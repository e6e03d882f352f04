/* Stand-in for Bukkit: enchanted book meta. */
package org.bukkit.inventory.meta;

import java.util.*;
import org.bukkit.enchantments.*;

public interface EnchantmentStorageMeta extends ItemMeta {
    Map<Enchantment, Integer> getStoredEnchants();
    boolean hasStoredEnchant(Enchantment ench);
    boolean addStoredEnchant(Enchantment ench, int level, boolean ignoreLimit);
}
