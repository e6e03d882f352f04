/* Stand-in for Bukkit: an item stack (meta made on first need; hasItemMeta uses equals). */
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.*;
import org.bukkit.configuration.serialization.*;
import org.bukkit.enchantments.*;
import org.bukkit.inventory.meta.*;

public class ItemStack implements ConfigurationSerializable {
    private Material type;
    private int amount;
    private ItemMeta meta;
    public ItemStack(Material type) { this(type, 1); }
    public ItemStack(Material type, int amount) { this.type = Objects.requireNonNull(type); this.amount = amount; }
    public Material getType() { return type; }
    /**
     * Meta stays as it was; Bukkit converts existing meta to suit the new type.
     */
    public void setType(Material type) { this.type = type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    private ItemMeta meta() { return meta != null || type.isAir() ? meta : (meta = Bukkit.getItemFactory().getItemMeta(type)); }
    public ItemMeta getItemMeta() { return meta() == null ? null : meta.clone(); }
    public boolean setItemMeta(ItemMeta itemMeta) { meta = itemMeta == null ? null : itemMeta.clone(); return true; }
    public boolean hasItemMeta() { return meta != null && !meta.equals(Bukkit.getItemFactory().getItemMeta(type)); }
    public boolean isSimilar(ItemStack o) { return o == this || o != null && o.type == type && (hasItemMeta() ? o.hasItemMeta() && meta.equals(o.meta) : !o.hasItemMeta()); }
    public Map<Enchantment, Integer> getEnchantments() { return meta == null ? Map.of() : meta.getEnchants(); }
    public boolean containsEnchantment(Enchantment ench) { return getEnchantments().containsKey(ench); }
    public int getEnchantmentLevel(Enchantment ench) { return getEnchantments().getOrDefault(ench, 0); }
    public void addUnsafeEnchantment(Enchantment ench, int level) { meta().addEnchant(ench, level, true); }
    public ItemStack clone() { ItemStack s = new ItemStack(type, amount); s.setItemMeta(meta); return s; }
    /**
     * Always writes amount and never meta; Bukkit omits an amount of 1 and adds meta when present,
     * so meta is lost through deserialize here.
     */
    public Map<String, Object> serialize() { Map<String, Object> m = new LinkedHashMap<>(); m.put("type", type.name()); m.put("amount", amount); return m; }
    public static ItemStack deserialize(Map<String, Object> args) { return new ItemStack(Material.getMaterial(String.valueOf(args.get("type"))), args.get("amount") instanceof Number n ? n.intValue() : 1); }
    public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
    public int hashCode() { return Objects.hash(type, amount); }
    public String toString() { return "ItemStack{" + type.name() + " x " + amount + "}"; }
}
