/* Stand-in for Bukkit: block data. */
package org.bukkit.block.data;

import org.bukkit.*;

public interface BlockData {
    Material getMaterial();
}
