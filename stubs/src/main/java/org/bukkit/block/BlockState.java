/* Stand-in for Bukkit: a block state. */
package org.bukkit.block;

public interface BlockState {
}
