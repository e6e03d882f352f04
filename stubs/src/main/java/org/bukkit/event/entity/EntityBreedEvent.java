/* Stand-in for Bukkit: animals bred. */
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class EntityBreedEvent extends EntityEvent implements Cancellable {
    private LivingEntity breeder;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * Drops mother, father, bredWith and experience; Bukkit keeps and exposes them.
     */
    public EntityBreedEvent(LivingEntity child, LivingEntity mother, LivingEntity father, LivingEntity breeder, ItemStack bredWith, int experience) { super(child); this.breeder = breeder; }
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public LivingEntity getBreeder() { return breeder; }
}
