/* Stand-in for Bukkit: a wolf. */
package org.bukkit.entity;

public interface Wolf extends Tameable {
}
