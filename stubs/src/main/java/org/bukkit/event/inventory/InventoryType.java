/* Stand-in for Bukkit: inventory types. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER, FURNACE, MERCHANT;
    public enum SlotType { RESULT, CONTAINER, QUICKBAR, ARMOR, OUTSIDE }
}
