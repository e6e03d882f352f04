/* Stand-in for Bukkit: equipment slots. */
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
