/* Stand-in for Bukkit: a block placed. */
package org.bukkit.event.block;

import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private Player player;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * Drops every argument but placed and player; Bukkit stores them all.
     */
    public BlockPlaceEvent(Block placed, BlockState replaced, Block against, ItemStack inHand, Player player, boolean canBuild, EquipmentSlot hand) { super(placed); this.player = player; }
    public Block getBlockPlaced() { return block; }
    public Player getPlayer() { return player; }
}
