/* Stand-in server: inventories, the item factory, item metas and persistent data containers. */
package standin;

import java.util.*;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.persistence.*;

/** The item factory: a book meta for WRITTEN_BOOK, a stored-enchantment meta for ENCHANTED_BOOK. */
final class Items implements ItemFactory {
    @Override public ItemMeta getItemMeta(Material m) {
        // Every other non-air material gets the plain meta here, while Bukkit's factory returns a
        // type-specific meta for many materials, such as a book meta for WRITABLE_BOOK as well, a
        // skull meta for heads and a potion meta for potions.
        return m.isAir() ? null : m == Material.WRITTEN_BOOK ? new Book() : m == Material.ENCHANTED_BOOK ? new Stored() : new Meta();
    }

    static InventoryView view(Inventory top, HumanEntity who) {
        return new InventoryView() {
            @Override public Inventory getTopInventory() { return top; }
            @Override public HumanEntity getPlayer() { return who; }
            @Override public InventoryType getType() { return top.getType(); }
        };
    }

    /** An inventory whose addItem fills the first slots, stacking onto similar items first. */
    static class Inv implements Inventory {
        private final ItemStack[] slots;
        private final InventoryType type;
        private final int fill;

        Inv(int size, int fill, InventoryType type) { slots = new ItemStack[size]; this.fill = fill; this.type = type; }

        @Override public int getSize() { return slots.length; }
        @Override public ItemStack getItem(int i) { return slots[i]; }
        @Override public void setItem(int i, ItemStack item) { slots[i] = item; }
        @Override public ItemStack[] getContents() { return slots.clone(); }
        @Override public void clear() { Arrays.fill(slots, null); }
        @Override public InventoryType getType() { return type; }

        @Override public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            HashMap<Integer, ItemStack> left = new HashMap<>();
            for (int i = 0; i < items.length; i++) {
                ItemStack item = items[i].clone();
                int max = item.getMaxStackSize();
                for (int s = 0; s < fill && item.getAmount() > 0; s++) {
                    ItemStack in = slots[s];
                    if (in == null || !in.isSimilar(item) || in.getAmount() >= max) continue;
                    int move = Math.min(max - in.getAmount(), item.getAmount());
                    in.setAmount(in.getAmount() + move);
                    item.setAmount(item.getAmount() - move);
                }
                for (int s = 0; s < fill && item.getAmount() > 0; s++) {
                    if (slots[s] != null && !slots[s].getType().isAir()) continue;
                    slots[s] = item.clone();
                    slots[s].setAmount(Math.min(max, item.getAmount()));
                    item.setAmount(item.getAmount() - slots[s].getAmount());
                }
                if (item.getAmount() > 0) left.put(i, item);
            }
            return left;
        }
    }

    /** A player's 41 slots; addItem uses 0..35. */
    static final class Pocket extends Inv implements PlayerInventory {
        Pocket() { super(41, 36, InventoryType.PLAYER); }

        @Override public ItemStack getItemInMainHand() { ItemStack i = getItem(0); return i == null ? new ItemStack(Material.AIR) : i; }
        @Override public void setItemInMainHand(ItemStack item) { setItem(0, item); }
        /**
         * The held slot is fixed at 0, and the main hand always reads and writes slot 0. In Bukkit
         * it is the player's selected hotbar slot, from 0 to 8.
         */
        @Override public int getHeldItemSlot() { return 0; }
    }

    /** A merchant's trade slots (0, 1 and the result 2). */
    static final class Trade extends Inv implements MerchantInventory {
        private final Merchant merchant;
        Trade(Merchant merchant) { super(3, 3, InventoryType.MERCHANT); this.merchant = merchant; }
        @Override public Merchant getMerchant() { return merchant; }
    }

    /** Plain item meta: enchantments and persistent data. */
    static class Meta implements ItemMeta, Cloneable {
        Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
        Pdc pdc = new Pdc();

        @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }
        @Override public boolean hasEnchant(Enchantment e) { return enchants.containsKey(e); }
        @Override public boolean addEnchant(Enchantment e, int level, boolean unsafe) { return put(enchants, e, level, unsafe); }
        @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

        @Override public Meta clone() {
            try {
                Meta m = (Meta) super.clone();
                m.enchants = new LinkedHashMap<>(enchants);
                m.pdc = new Pdc();
                m.pdc.map.putAll(pdc.map);
                return m;
            } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
        }
        static boolean put(Map<Enchantment, Integer> to, Enchantment e, int level, boolean unsafe) {
            return (unsafe || level >= 1 && level <= e.getMaxLevel()) && !Integer.valueOf(level).equals(to.put(e, level));
        }
        List<Object> state() { return new ArrayList<>(List.of(getClass(), enchants, pdc.map)); }
        @Override public boolean equals(Object o) { return o instanceof Meta m && state().equals(m.state()); }
        @Override public int hashCode() { return state().hashCode(); }
    }

    /** A written book's meta; pages are components, read back as plain text. */
    static final class Book extends Meta implements BookMeta {
        private String title, author;
        private List<BaseComponent[]> pages = new ArrayList<>();

        @Override public String getTitle() { return title; }
        @Override public boolean setTitle(String title) { this.title = title; return true; }
        @Override public String getAuthor() { return author; }
        @Override public void setAuthor(String author) { this.author = author; }
        @Override public int getPageCount() { return pages.size(); }
        @Override public List<String> getPages() { return pages.stream().map(BaseComponent::toPlainText).toList(); }
        @Override public Spigot spigot() {
            return new Spigot() {
                @Override public void addPage(BaseComponent[]... add) { pages.addAll(List.of(add)); }
                @Override public List<BaseComponent[]> getPages() { return new ArrayList<>(pages); }
            };
        }
        @Override public Book clone() { Book b = (Book) super.clone(); b.pages = new ArrayList<>(pages); return b; }
        @Override List<Object> state() { List<Object> s = super.state(); s.addAll(Arrays.asList(title, author, getPages())); return s; }
    }

    /** An enchanted book's meta. */
    static final class Stored extends Meta implements EnchantmentStorageMeta {
        private Map<Enchantment, Integer> stored = new LinkedHashMap<>();

        @Override public Map<Enchantment, Integer> getStoredEnchants() { return new LinkedHashMap<>(stored); }
        @Override public boolean hasStoredEnchant(Enchantment e) { return stored.containsKey(e); }
        @Override public boolean addStoredEnchant(Enchantment e, int level, boolean unsafe) { return put(stored, e, level, unsafe); }
        @Override public Stored clone() { Stored s = (Stored) super.clone(); s.stored = new LinkedHashMap<>(stored); return s; }
        @Override List<Object> state() { List<Object> s = super.state(); s.add(stored); return s; }
    }

    /** Persistent data: values kept as given, read back only as their own type. */
    static final class Pdc implements PersistentDataContainer {
        final Map<NamespacedKey, Object> map = new HashMap<>();

        /**
         * The value is kept in its complex form, and the type's toPrimitive and fromPrimitive are
         * never called. Bukkit stores the primitive form, so there a key set through BOOLEAN can
         * be read back through BYTE, which shares its primitive; here that read throws.
         */
        @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            if (value == null) throw new IllegalArgumentException("The value cannot be null");
            map.put(key, value);
        }
        @Override public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object v = map.get(key);
            if (v != null && !type.getComplexType().isInstance(v)) throw new IllegalArgumentException(key + " holds another type");
            return type.getComplexType().cast(v);
        }
        @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(map.get(key)); }
        @Override public boolean has(NamespacedKey key) { return map.containsKey(key); }
        @Override public void remove(NamespacedKey key) { map.remove(key); }
    }
}
