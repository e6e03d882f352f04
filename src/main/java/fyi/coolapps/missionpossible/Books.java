/*
 * Builds, tags, finds and hands out the mission book. make fills page one from the mission
 * definition and the player's stored targets, and fills page two from the reward preview through
 * prizePage. Every book gets the mission's period stored under one persistent key. ours reads that
 * key back, takeOld uses it to clear old copies, and give runs removal before creation so each
 * call adds at most one new book.
 */
package fyi.coolapps.missionpossible;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.TranslatableComponent;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The mission book: a written book whose first page lists the goals and due time, and whose second
 * page previews the prize. Each book is tagged with its period so an older copy can be replaced.
 */
final class Books {

    private final MissionPossible plugin;
    /**
     * Shared by make, which writes the period tag, and by ours, which reads it; its namespace
     * comes from the plugin instance.
     */
    private final NamespacedKey key;

    Books(MissionPossible plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "book");
    }

    /** Build the book for a mission. */
    ItemStack make(Player player, Store.Active mission, Catalog.Def def) {
        Messages m = plugin.messages();
        Words w = plugin.words();

        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        BookMeta meta = (BookMeta) book.getItemMeta();
        // Without meta the bare book is returned untagged, so ours will not recognise it later.
        if (meta == null) return book;

        // Book titles are limited to 32 characters; colour codes are stripped before cutting.
        meta.setTitle(trim(ChatColor.stripColor(m.raw("book.name." + mission.period)), 32));
        meta.setAuthor("Mission Possible");

        StringBuilder page = new StringBuilder();
        page.append(m.raw("book.title." + mission.period)).append("\n\n");
        // Bounded by both lists, so a mission with fewer stored targets than defined goals shows
        // only the goals that have a target.
        for (int i = 0; i < def.goals.size() && i < mission.targets.length; i++) {
            // Goals are numbered only when there are several; a single-goal mission gets no number
            // prefix.
            if (def.goals.size() > 1) page.append(m.raw("book.number", "n", i + 1));
            page.append(m.raw("book.goal-color")).append(w.goal(def.goals.get(i), mission.targets[i]))
                .append(m.raw("book.goal-color")).append(".\n");
        }
        page.append("\n").append(m.raw("book.counts")).append("\n\n");
        String[] end = w.end(mission.end);
        page.append(m.raw("book.due", "date", end[0], "time", end[1]));
        // The whole first page is built as one legacy string and converted to components only once
        // it is complete.
        meta.spigot().addPage(TextComponent.fromLegacyText(page.toString()));

        meta.spigot().addPage(prizePage(player, mission));

        // The period tag is what ours and takeOld match on; setItemMeta has to come after it or
        // the tag would not reach the item.
        meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, mission.period);
        book.setItemMeta(meta);
        return book;
    }

    /** The second page: the experience and, when there is one, up to five lines of the item pool. */
    private BaseComponent[] prizePage(Player player, Store.Active mission) {
        Messages m = plugin.messages();
        Rewards.Preview preview = plugin.rewards().preview(player, mission);

        List<BaseComponent> out = new ArrayList<>();
        add(out, m.raw("book.prize-title." + mission.period) + "\n\n");

        String xp = plugin.words().number(preview.xp);
        if (!preview.pool.isEmpty()) {
            // A pool with one line reads as the xp plus that item; a pool with several lines reads
            // as the xp plus one of them.
            add(out, m.raw(preview.pool.size() == 1 ? "book.prize-xp-and" : "book.prize-xp-one-of", "xp", xp) + "\n\n");
            int shown = 0;
            for (Rewards.Line line : preview.pool) {
                // At most five lines are drawn. With seven pool lines, lines one to five are
                // shown, then the sixth adds the more line and ends the loop; with exactly five
                // lines no more line appears.
                if (shown++ == 5) { add(out, m.raw("book.prize-more") + "\n"); break; }
                add(out, m.raw("book.prize-dash"));
                out.add(item(line.material, m.raw("book.goal-color")));
                add(out, m.raw("book.goal-color") + " x" + line.amount + "\n");
            }
        } else {
            add(out, m.raw("book.prize-xp", "xp", xp) + "\n");
        }
        if (preview.protection > 0) add(out, m.raw("book.prize-protection", "n", preview.protection) + "\n");
        if (preview.safeStone > 0) add(out, m.raw("book.prize-safe-stone", "n", preview.safeStone) + "\n");

        return out.toArray(new BaseComponent[0]);
    }

    private static void add(List<BaseComponent> out, String legacy) {
        for (BaseComponent c : TextComponent.fromLegacyText(legacy)) out.add(c);
    }

    /** An item's name as a translatable component, so each client shows it in its own language. */
    static BaseComponent item(Material material, String fallbackColor) {
        TranslatableComponent c = new TranslatableComponent(translationKey(material));
        // Components do not read legacy colour codes, so the code's colour is set on the component itself.
        ChatColor cc = ChatColor.getByChar(fallbackColor.length() > 1 ? fallbackColor.charAt(1) : '0');
        c.setColor(cc == null ? net.md_5.bungee.api.ChatColor.BLACK : cc.asBungee());
        return c;
    }

    /** The material's translation key, read by reflection where the method exists, otherwise built
     *  from the vanilla pattern. */
    private static Method itemKey;
    /**
     * Set on the first call so the reflective search runs only once; after that, only the cached
     * method or its absence is used.
     */
    private static boolean looked;

    static String translationKey(Material material) {
        if (!looked) {
            looked = true;
            try { itemKey = Material.class.getMethod("getItemTranslationKey"); }
            catch (NoSuchMethodException ignored) { itemKey = null; }
        }
        if (itemKey != null) {
            try {
                Object k = itemKey.invoke(material);
                // A null result falls through to the built key instead of returning the text
                // "null".
                if (k != null) return String.valueOf(k);
            } catch (ReflectiveOperationException | RuntimeException ignored) {}
        }
        // For example STONE, a block, gives block.minecraft.stone, and DIAMOND_SWORD gives
        // item.minecraft.diamond_sword.
        return (material.isBlock() ? "block" : "item") + ".minecraft."
            + material.name().toLowerCase(Locale.ROOT);
    }

    /** Is this our book, for the period named (or for any period). */
    boolean ours(ItemStack item, String period) {
        if (item == null || item.getType() != Material.WRITTEN_BOOK || !item.hasItemMeta()) return false;
        String tag = item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
        // A null period matches a tagged book of any period; a written book without the tag never
        // matches.
        return tag != null && (period == null || tag.equals(period));
    }

    /** Take a period's own book out of the player's inventory, wherever it sits in it. */
    void takeOld(Player player, String period) {
        PlayerInventory inv = player.getInventory();
        // Checks every slot index the inventory reports and clears each match, so several old
        // copies are all removed.
        for (int i = 0; i < inv.getSize(); i++)
            if (ours(inv.getItem(i), period)) inv.setItem(i, null);
    }

    /** Put the book in the inventory, first removing an old copy for the same period when so configured. */
    boolean give(Player player, Store.Active mission, Catalog.Def def) {
        // Removing first frees a slot, so a full inventory that holds the old copy can still take
        // the new one.
        if (plugin.settings().replaceBook) takeOld(player, mission.period);
        // addItem returns whatever did not fit; an empty result means the book was placed,
        // otherwise false is returned and this method does nothing with the leftover.
        return player.getInventory().addItem(make(player, mission, def)).isEmpty();
    }

    private static String trim(String s, int max) {
        // Cuts by char count, so a string of exactly max characters is kept whole.
        return s.length() <= max ? s : s.substring(0, max);
    }
}
