/*
 * Listens to what players do and feeds it into their missions, one handler per goal type. Each
 * handler checks that the player counts (a real player, in a counted world, not away, the type
 * enabled), applies the type's own rules (anti-loop walking, spawn reasons, the player's own hit,
 * boss damage shares, placed blocks, silk touch, wandering traders) and hands the action to
 * Missions.add, or to Missions.set for the running biome count of explore goals. The tracking
 * maps are bounded and drop an entry when its mob dies, its block breaks or its player quits.
 */
package fyi.coolapps.missionpossible;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.WanderingTrader;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.FurnaceExtractEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantInventory;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;

/** The listeners for the twelve goal types. */
final class Progress implements Listener {

    /** Most entries a tracking map keeps; the oldest go first. */
    private static final int MAX = 50000;

    private final MissionPossible plugin;
    /** Walking state per online player. */
    private final Map<UUID, Walk> walks = new HashMap<>();
    /** Mobs spawned for an ignored reason. */
    private final Set<UUID> ignored = Collections.newSetFromMap(bounded());
    /** Damage each mob took, per damager; a projectile's player shooter stands for the projectile. */
    private final Map<UUID, Map<UUID, Double>> dealt = bounded();
    /** Ores, logs and whole crops players placed, by world and coordinates. */
    private final Set<String> placed = Collections.newSetFromMap(bounded());

    /** The anti-loop circle's centre, the tick it was set, and the part of a block walked so far. */
    private static final class Walk {
        Location spot;
        long since;
        double rest;
    }

    Progress(MissionPossible plugin) {
        this.plugin = plugin;
    }

    /** An insertion-ordered map that drops its oldest entry beyond MAX. */
    private static <K, V> Map<K, V> bounded() {
        return new LinkedHashMap<K, V>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > MAX;
            }
        };
    }

    /** Whether this player's actions of that type count: real, in a counted world, not away, type on. */
    private boolean counts(Player p, String type) {
        Settings s = plugin.settings();
        return p != null && !MissionPossible.npc(p) && s.types.contains(type) && s.worlds.allows(p.getWorld())
                && !(s.ignoreAfk && plugin.hooks().afk(p));
    }

    /** Adds to the player's goals of that type whose where and with fit and that {@code match} accepts. */
    private void add(Player p, String type, long amount, Missions.GoalMatch match) {
        plugin.missions().add(p, type, g -> fits(p, g) && match.test(g), amount);
    }

    /** The goal's dimension against the player's world, its item against the main hand. */
    private static boolean fits(Player p, Catalog.Goal g) {
        if (!Things.where(g.where, p.getWorld())) return false;
        ItemStack hand = p.getInventory().getItemInMainHand();
        return g.with == null || hand != null && hand.getType().name().equalsIgnoreCase(g.with);
    }

    /** Whether one of these enchantments has that key name. */
    private static boolean has(Collection<Enchantment> all, String name) {
        for (Enchantment e : all) if (e.getKey().getKey().equalsIgnoreCase(name)) return true;
        return false;
    }

    private static String spot(Block b) {
        return b.getWorld().getName() + ":" + b.getX() + ":" + b.getY() + ":" + b.getZ();
    }

    /** walk in whole blocks (swimming when allowed, not while circling one spot); explore on a new block. */
    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        Location from = e.getFrom(), to = e.getTo();
        if (to == null || !Objects.equals(from.getWorld(), to.getWorld())) return;
        if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
            explore(p, to);
        }
        Settings s = plugin.settings();
        if (!counts(p, "walk") || p.isSwimming() && !s.countSwimming) return;
        Walk w = walks.computeIfAbsent(p.getUniqueId(), k -> new Walk());
        long now = to.getWorld().getFullTime();
        if (w.spot == null || !w.spot.getWorld().equals(to.getWorld()) || w.spot.distance(to) > s.loopRadius) {
            w.spot = to.clone();
            w.since = now;
        } else if (now - w.since >= s.loopMinutes * 1200L) {
            return;
        }
        w.rest += from.distance(to);
        long whole = (long) w.rest;
        w.rest -= whole;
        add(p, "walk", whole, g -> true);
    }

    /** Notes the biome entered on each running mission with a fitting explore goal and sets the goal to the count. */
    private void explore(Player p, Location to) {
        if (!counts(p, "explore")) return;
        String biome = Compat.biome(to.getBlock());
        Store.Player data = plugin.store().get(p.getUniqueId());
        for (String period : Pure.PERIODS) {
            Store.Active a = data.active.get(period);
            Catalog.Def def = a == null ? null : plugin.catalog().all.get(a.id);
            if (def == null || a.done || !plugin.missions().running(period)) continue;
            for (int i = 0; i < def.goals.size() && i < a.targets.length; i++) {
                Catalog.Goal g = def.goals.get(i);
                if (!g.type.equals("explore") || !fits(p, g)) continue;
                if (a.biomes.add(biome)) data.dirty = true;
                plugin.missions().set(p, period, i, a.biomes.size());
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        walks.remove(e.getPlayer().getUniqueId());
    }

    /** Remembers mobs whose spawn reason keeps them from counting. */
    @EventHandler(ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent e) {
        if (plugin.settings().ignoreReasons.contains(e.getSpawnReason().name())) ignored.add(e.getEntity().getUniqueId());
    }

    /** Notes who hurt a mob and how much. */
    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getEntity() instanceof LivingEntity) || e.getEntity() instanceof Player) return;
        Entity by = e.getDamager();
        if (by instanceof Projectile pr && pr.getShooter() instanceof Player shooter) by = shooter;
        dealt.computeIfAbsent(e.getEntity().getUniqueId(), k -> new HashMap<>())
                .merge(by.getUniqueId(), e.getFinalDamage(), Double::sum);
    }

    /** kill for the killer who hit it; boss for everyone with a big enough share of its damage. */
    @EventHandler
    public void onDeath(EntityDeathEvent e) {
        LivingEntity mob = e.getEntity();
        boolean odd = ignored.remove(mob.getUniqueId());
        Map<UUID, Double> by = dealt.remove(mob.getUniqueId());
        Settings s = plugin.settings();
        if (mob instanceof Player || odd || !s.countMobpocalypse && plugin.hooks().eventMob(mob)) return;
        if (Things.BOSSES.contains(mob.getType().name())) {
            if (by == null) return;
            double total = 0;
            for (double d : by.values()) total += d;
            for (Player p : Bukkit.getOnlinePlayers()) {
                Double mine = by.get(p.getUniqueId());
                if (mine != null && mine * 100 >= total * s.bossShare && counts(p, "boss")) {
                    add(p, "boss", 1, g -> Things.mob(g.thing, mob));
                }
            }
            return;
        }
        Player killer = mob.getKiller();
        if (!counts(killer, "kill") || s.requireHit && (by == null || !by.containsKey(killer.getUniqueId()))) return;
        add(killer, "kill", 1, g -> Things.mob(g.thing, mob));
    }

    /** fish: a caught item, with the goal's enchantment on it or stored in it when one is named. */
    @EventHandler(ignoreCancelled = true)
    public void onFish(PlayerFishEvent e) {
        if (e.getState() != PlayerFishEvent.State.CAUGHT_FISH || !(e.getCaught() instanceof Item item)
                || !counts(e.getPlayer(), "fish")) return;
        ItemStack stack = item.getItemStack();
        Set<Enchantment> on = new HashSet<>(stack.getEnchantments().keySet());
        if (stack.getItemMeta() instanceof EnchantmentStorageMeta book) on.addAll(book.getStoredEnchants().keySet());
        add(e.getPlayer(), "fish", 1, g -> Things.fish(g.thing, stack.getType()) && (g.enchant == null || has(on, g.enchant)));
    }

    /** Remembers placed blocks that would count when broken. */
    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent e) {
        Material m = e.getBlockPlaced().getType();
        if (Things.ore(m) || Things.log(m) || Things.wholeCrop(m)) placed.add(spot(e.getBlockPlaced()));
    }

    /** mine, chop and harvest. */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent e) {
        Block b = e.getBlock();
        Material m = b.getType();
        Player p = e.getPlayer();
        Settings s = plugin.settings();
        boolean natural = !placed.remove(spot(b)) || !s.ignorePlaced;
        if (Things.ore(m)) {
            ItemStack hand = p.getInventory().getItemInMainHand();
            boolean silk = hand != null && hand.containsEnchantment(Enchantment.SILK_TOUCH);
            if (natural && (!silk || s.countSilkOres) && counts(p, "mine")) add(p, "mine", 1, g -> Things.blocks(g.thing).contains(m));
        } else if (Things.log(m)) {
            if (natural && counts(p, "chop")) add(p, "chop", 1, g -> true);
        } else if ((Things.wholeCrop(m) ? natural : b.getBlockData() instanceof Ageable a && a.getAge() == a.getMaximumAge())
                && counts(p, "harvest")) {
            add(p, "harvest", 1, g -> m.name().equals(Things.harvestBlock(g.thing)));
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onBreed(EntityBreedEvent e) {
        if (e.getBreeder() instanceof Player p && counts(p, "breed")) add(p, "breed", 1, g -> Things.mob(g.thing, e.getEntity()));
    }

    /** trade: taking a merchant's result; a wandering trader's only when allowed. */
    @EventHandler(ignoreCancelled = true)
    public void onTrade(InventoryClickEvent e) {
        ItemStack got = e.getCurrentItem();
        if (e.getInventory() instanceof MerchantInventory inv && e.getSlotType() == InventoryType.SlotType.RESULT
                && got != null && !got.getType().isAir() && e.getWhoClicked() instanceof Player p
                && (plugin.settings().countWandering || !(inv.getMerchant() instanceof WanderingTrader)) && counts(p, "trade")) {
            add(p, "trade", 1, g -> true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent e) {
        Player p = e.getEnchanter();
        String item = e.getItem().getType().name();
        if (counts(p, "enchant")) add(p, "enchant", 1, g -> (g.thing == null || g.thing.equals("any") || item.equalsIgnoreCase(g.thing))
                && (g.enchant == null || has(e.getEnchantsToAdd().keySet(), g.enchant)));
    }

    /** smelt: counted by the number of items taken out. */
    @EventHandler
    public void onSmelt(FurnaceExtractEvent e) {
        if (counts(e.getPlayer(), "smelt")) add(e.getPlayer(), "smelt", e.getItemAmount(), g -> Things.smelt(g.thing, e.getItemType()));
    }
}
