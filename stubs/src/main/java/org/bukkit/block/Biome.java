/* Stand-in for Bukkit: biomes. */
package org.bukkit.block;

import java.util.*;
import org.bukkit.*;

/**
 * Holds only a handful of Bukkit's biomes.
 */
public enum Biome implements Keyed {
    PLAINS, FOREST, BIRCH_FOREST, DESERT, TAIGA, OCEAN, RIVER, BEACH, JUNGLE, SAVANNA, SWAMP, BADLANDS, SNOWY_PLAINS,
    MUSHROOM_FIELDS, NETHER_WASTES, CRIMSON_FOREST, SOUL_SAND_VALLEY, THE_END;
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
