/* Stand-in for Bukkit: an item enchanted. */
package org.bukkit.event.enchantment;

import java.util.*;
import org.bukkit.block.*;
import org.bukkit.enchantments.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;

public class EnchantItemEvent extends Event implements Cancellable {
    private Player enchanter;
    private ItemStack item;
    private int level;
    private Map<Enchantment, Integer> enchants;
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * Ignores view, table, hint, levelHint and button; Bukkit keeps them behind getters.
     */
    public EnchantItemEvent(Player enchanter, InventoryView view, Block table, ItemStack item, int level, Map<Enchantment, Integer> enchants, Enchantment hint, int levelHint, int button) {
        this.enchanter = enchanter; this.item = item; this.level = level; this.enchants = enchants;
    }
    public Player getEnchanter() { return enchanter; }
    public ItemStack getItem() { return item; }
    public Map<Enchantment, Integer> getEnchantsToAdd() { return enchants; }
    public int getExpLevelCost() { return level; }
}
