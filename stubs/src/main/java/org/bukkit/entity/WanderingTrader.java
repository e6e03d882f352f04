/* Stand-in for Bukkit: a wandering trader. */
package org.bukkit.entity;

public interface WanderingTrader extends AbstractVillager {
}
