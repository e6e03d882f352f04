/* Stand-in for Bukkit: a living entity. */
package org.bukkit.entity;

import org.bukkit.projectiles.*;

public interface LivingEntity extends Entity, ProjectileSource {
    Player getKiller();
    boolean isSwimming();
}
