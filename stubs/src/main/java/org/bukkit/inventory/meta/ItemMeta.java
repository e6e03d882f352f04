/* Stand-in for Bukkit: item meta. */
package org.bukkit.inventory.meta;

import java.util.*;
import org.bukkit.enchantments.*;
import org.bukkit.persistence.*;

public interface ItemMeta extends Cloneable, PersistentDataHolder {
    ItemMeta clone();
    Map<Enchantment, Integer> getEnchants();
    boolean hasEnchant(Enchantment ench);
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLimit);
}
