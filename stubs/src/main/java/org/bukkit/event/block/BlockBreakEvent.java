/* Stand-in for Bukkit: a block broken. */
package org.bukkit.event.block;

import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;

/**
 * Skips Bukkit's BlockExpEvent parent, so it carries no experience or drop setting.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private Player player;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    public BlockBreakEvent(Block theBlock, Player player) { super(theBlock); this.player = player; }
    public Player getPlayer() { return player; }
}
