/* Stand-in for Bukkit: furnace output taken. */
package org.bukkit.event.inventory;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.block.*;

public class FurnaceExtractEvent extends BlockEvent {
    private Player player;
    private Material itemType;
    private int itemAmount;
    /**
     * exp is dropped here; Bukkit keeps it for getExpToDrop.
     */
    public FurnaceExtractEvent(Player player, Block block, Material itemType, int itemAmount, int exp) { super(block); this.player = player; this.itemType = itemType; this.itemAmount = itemAmount; }
    public Player getPlayer() { return player; }
    public Material getItemType() { return itemType; }
    public int getItemAmount() { return itemAmount; }
}
