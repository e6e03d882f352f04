/* Stand-in for Bukkit: enchantments. */
package org.bukkit.enchantments;

import java.util.*;
import org.bukkit.*;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    public static final Enchantment SILK_TOUCH = of("silk_touch", 1), FORTUNE = of("fortune", 3), EFFICIENCY = of("efficiency", 5),
        UNBREAKING = of("unbreaking", 3), MENDING = of("mending", 1), SHARPNESS = of("sharpness", 5), LOOTING = of("looting", 3),
        LURE = of("lure", 3), LUCK_OF_THE_SEA = of("luck_of_the_sea", 3), POWER = of("power", 5), INFINITY = of("infinity", 1),
        PROTECTION = of("protection", 4);
    private static Enchantment of(String key, int maxLevel) {
        NamespacedKey k = NamespacedKey.minecraft(key);
        Enchantment e = new Enchantment() { public NamespacedKey getKey() { return k; } public int getMaxLevel() { return maxLevel; } };
        BY_KEY.put(k, e);
        return e;
    }
    public abstract int getMaxLevel();
    /**
     * Knows only the twelve keys above; other vanilla keys give null here, though Bukkit finds
     * them.
     */
    public static Enchantment getByKey(NamespacedKey key) { return BY_KEY.get(key); }
}
