/* Stand-in for Bukkit: a block. */
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.*;

public interface Block {
    Material getType();
    void setType(Material type);
    Biome getBiome();
    void setBiome(Biome bio);
    BlockData getBlockData();
    void setBlockData(BlockData data);
    Location getLocation();
    World getWorld();
    int getX();
    int getY();
    int getZ();
}
