/* Stand-in for Bukkit: damage. */
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private DamageCause cause;
    private double damage;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) { super(damagee); this.cause = cause; this.damage = damage; }
    public double getDamage() { return damage; }
    /**
     * Returns the raw damage; Bukkit subtracts armour and other modifiers.
     */
    public double getFinalDamage() { return damage; }
    public DamageCause getCause() { return cause; }
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, CUSTOM }
}
