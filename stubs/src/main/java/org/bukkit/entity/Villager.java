/* Stand-in for Bukkit: a villager. */
package org.bukkit.entity;

public interface Villager extends AbstractVillager {
}
