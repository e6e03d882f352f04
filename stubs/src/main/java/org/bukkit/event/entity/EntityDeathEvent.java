/* Stand-in for Bukkit: a death. */
package org.bukkit.event.entity;

import java.util.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;

/**
 * Carries no dropped experience, unlike Bukkit's event.
 */
public class EntityDeathEvent extends EntityEvent {
    private List<ItemStack> drops;
    public EntityDeathEvent(LivingEntity entity, List<ItemStack> drops) { super(entity); this.drops = drops; }
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public List<ItemStack> getDrops() { return drops; }
}
