/* Stand-in for Bukkit: a merchant. */
package org.bukkit.inventory;

public interface Merchant {
}
