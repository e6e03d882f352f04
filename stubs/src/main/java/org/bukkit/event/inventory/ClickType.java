/* Stand-in for Bukkit: click types. */
package org.bukkit.event.inventory;

public enum ClickType { LEFT, RIGHT, SHIFT_LEFT }
