/* Stand-in for Bukkit: an inventory click. */
package org.bukkit.event.inventory;

import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends Event implements Cancellable {
    private InventoryView view;
    private InventoryType.SlotType slotType;
    private int slot;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * click and action are dropped here; Bukkit keeps them and converts the raw slot for getSlot.
     */
    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click, InventoryAction action) { this.view = view; slotType = type; this.slot = slot; }
    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public Inventory getInventory() { return view.getTopInventory(); }
    public InventoryView getView() { return view; }
    public InventoryType.SlotType getSlotType() { return slotType; }
    public int getSlot() { return slot; }
    public ItemStack getCurrentItem() { return view.getTopInventory().getItem(slot); }
}
