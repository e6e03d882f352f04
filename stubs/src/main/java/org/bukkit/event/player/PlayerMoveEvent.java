/* Stand-in for Bukkit: a move. */
package org.bukkit.event.player;

import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;

/**
 * Lacks Bukkit's setFrom and setTo, so handlers cannot redirect a move.
 */
public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
    private Location from, to;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    public PlayerMoveEvent(Player player, Location from, Location to) { super(player); this.from = from; this.to = to; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
}
