/* Stand-in for Bukkit: a trade inventory. */
package org.bukkit.inventory;

public interface MerchantInventory extends Inventory {
    Merchant getMerchant();
}
