/* Stand-in for Bukkit: a creature spawned. */
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

/**
 * Skips Bukkit's EntitySpawnEvent parent, and SpawnReason lists only some of Bukkit's reasons.
 */
public class CreatureSpawnEvent extends EntityEvent implements Cancellable {
    private SpawnReason reason;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason spawnReason) { super(spawnee); reason = spawnReason; }
    public LivingEntity getEntity() { return (LivingEntity) entity; }
    public SpawnReason getSpawnReason() { return reason; }
    public enum SpawnReason { NATURAL, SPAWNER, SPAWNER_EGG, DISPENSE_EGG, BREEDING, COMMAND, CUSTOM, CHUNK_GEN, DEFAULT }
}
