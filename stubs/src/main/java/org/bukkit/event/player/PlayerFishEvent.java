/* Stand-in for Bukkit: fishing. */
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;

/**
 * Carries no experience to drop, unlike Bukkit's event.
 */
public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private Entity entity;
    private FishHook hook;
    private State state;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    public PlayerFishEvent(Player player, Entity entity, FishHook hookEntity, State state) { super(player); this.entity = entity; this.hook = hookEntity; this.state = state; }
    public Entity getCaught() { return entity; }
    public FishHook getHook() { return hook; }
    public State getState() { return state; }
    public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE }
}
