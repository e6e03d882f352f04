/* Stand-in server: the host that loads a plug-in, serves the Bukkit server and runs console lines. */
package standin;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.*;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.Ageable;
import org.bukkit.command.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.bukkit.scoreboard.*;
import org.yaml.snakeyaml.Yaml;

/** A stand-in Minecraft server driven by console lines. */
public final class Host {
    private static final String NO_PERMISSION = "I'm sorry, but you do not have permission to perform this command."
        + " Please contact the server administrators if you believe that this is in error.";
    private static final List<String> PLAYER_VERBS = List.of("as", "quit", "world", "hold", "walk", "biome", "hit", "kill", "fish",
        "place", "break", "breed", "trade", "enchant", "smelt", "sidebar", "inv", "xp", "give", "clear");
    private static final SimpleFormatter FORMAT = new SimpleFormatter();
    final File plugins;
    private final PrintStream out;
    private StringBuilder captured;
    private final Srv server = new Srv();
    private final ConsoleCommandSender console = new Sender();
    private final Boards boards = new Boards();
    private final Items items = new Items();
    private final Logger log;
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> players = new HashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<String, LivingEntity> mobs = new HashMap<>();
    private final List<Plugin> loaded = new CopyOnWriteArrayList<>();
    private Plugin plugin;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new LinkedHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final Queue<Thread> threads = new ConcurrentLinkedQueue<>();
    private final AtomicInteger ids = new AtomicInteger();
    private long tick;

    /** A fresh server writing to out, with plug-in data under folder/plugins. */
    public Host(File folder, PrintStream out) {
        this.plugins = new File(folder, "plugins");
        this.out = out;
        log = logger("Server");
        worlds.add(new Worlds("world", World.Environment.NORMAL));
        worlds.add(new Worlds("world_nether", World.Environment.NETHER));
        worlds.add(new Worlds("world_the_end", World.Environment.THE_END));
        Bukkit.setServer(server);
    }

    /** Installs and enables a stand-in plug-in. */
    public void install(String name) { install(name, true); }

    /** The plug-in whose plugin.yml is on the context class loader. */
    public Plugin load() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return load(loader, loader.getResource("plugin.yml"));
    }

    /** The plug-in in that jar. */
    public Plugin load(File jar) {
        try {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Host.class.getClassLoader());
            return load(loader, loader.findResource("plugin.yml"));
        } catch (MalformedURLException e) { throw new IllegalArgumentException(e); }
    }

    /** The loaded plug-in. */
    public Plugin plugin() { return plugin; }

    /** Runs one console line and returns all it printed. */
    public String run(String line) {
        StringBuilder mine = new StringBuilder();
        synchronized (this) { captured = mine; }
        try { verb(line.trim().split(" +")); }
        catch (IllegalStateException e) { print("[console] " + e.getMessage()); }
        catch (RuntimeException e) { print("[console] Bad line: " + line + " (" + e + ")"); }
        synchronized (this) { captured = null; return mine.toString(); }
    }

    /** Disables every plug-in, the loaded one first, and waits for async tasks. */
    public void stop() {
        if (plugin != null) disable(plugin);
        // The rest follow in load order, while Bukkit disables plug-ins in reverse load order.
        for (Plugin p : loaded) disable(p);
        tasks.clear();
        join();
    }

    private Plugin load(ClassLoader loader, URL yml) {
        if (yml == null) throw new IllegalStateException("No plugin.yml found.");
        try (InputStream in = yml.openStream()) {
            byte[] raw = in.readAllBytes();
            PluginDescriptionFile d = new PluginDescriptionFile(new ByteArrayInputStream(raw));
            Map<?, ?> y = new Yaml().load(new String(raw, StandardCharsets.UTF_8));
            if (y.get("permissions") instanceof Map<?, ?> perms) {
                perms.forEach((k, v) -> defaults.put(lower(k), v instanceof Map<?, ?> m ? lower(m.get("default")) : "op"));
            }
            JavaPlugin p = (JavaPlugin) Class.forName(d.getMain(), true, loader).getDeclaredConstructor().newInstance();
            p.init(server, d, new File(plugins, d.getName()), logger(d.getName()));
            d.getCommands().forEach((name, c) -> {
                PluginCommand command = new PluginCommand(name, p);
                List<String> aliases = new ArrayList<>();
                if (c.get("aliases") instanceof List<?> list) list.forEach(a -> aliases.add(lower(a)));
                else if (c.get("aliases") != null) aliases.add(lower(c.get("aliases")));
                command.setAliases(aliases);
                command.setPermission(c.get("permission") == null ? null : c.get("permission").toString());
                commands.put(lower(name), command);
                aliases.forEach(a -> commands.putIfAbsent(a, command));
            });
            loaded.add(p);
            plugin = p;
            p.onLoad();
            enable(p);
            return p;
        } catch (Exception e) {
            throw new IllegalStateException("Could not load the plug-in: " + e, e);
        }
    }

    private void install(String name, boolean option) {
        Plugins.Base p = server.getPlugin(name) instanceof Plugins.Base b ? b : null;
        if (p == null) loaded.add(p = Plugins.make(name, this));
        else disable(p);
        p.option = option;
        enable(p);
    }

    /**
     * Neither this nor disable fires PluginEnableEvent or PluginDisableEvent, which Bukkit fires
     * on each change.
     */
    private void enable(Plugin p) {
        if (p.isEnabled()) return;
        flag(p, true);
        try { p.onEnable(); } catch (Throwable t) { p.getLogger().log(Level.SEVERE, "Error occurred while enabling " + p.getName(), t); disable(p); }
    }

    private void disable(Plugin p) {
        if (!p.isEnabled()) return;
        flag(p, false);
        try { p.onDisable(); } catch (Throwable t) { p.getLogger().log(Level.SEVERE, "Error occurred while disabling " + p.getName(), t); }
        server.cancelTasks(p);
        handlers.removeIf(h -> h.plugin == p);
        services.values().removeIf(r -> r.getPlugin() == p);
    }

    private static void flag(Plugin p, boolean on) {
        if (p instanceof JavaPlugin j) j.setEnabled(on);
        else ((Plugins.Base) p).enabled = on;
    }

    Logger logger(String name) {
        return new Logger(name, null) {
            @Override public void log(LogRecord r) {
                Throwable t = r.getThrown();
                print("[" + name + "] " + (r.getLevel() == Level.INFO ? "" : r.getLevel().getName() + " ")
                    + FORMAT.formatMessage(r) + (t == null ? "" : " (" + t + ")"));
                if (t != null) t.printStackTrace();
            }
        };
    }

    synchronized void print(String line) {
        out.println(line);
        if (captured != null) captured.append(line).append('\n');
    }

    StandInPlayer online(String name) { return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }

    boolean byDefault(String perm, boolean op) {
        return switch (defaults.getOrDefault(lower(perm), "op")) {
            case "true" -> true;
            case "op" -> op;
            case "not op", "notop", "!op" -> !op;
            default -> false;
        };
    }

    private void verb(String[] w) {
        StandInPlayer p = PLAYER_VERBS.contains(w[0]) ? here(w[1]) : null;
        switch (w[0]) {
            case "" -> { }
            case "as" -> server.dispatchCommand(p, rest(w, 2));
            case "join", "npc" -> arrive(player(w[1]), w[0].equals("npc"));
            case "quit" -> { fire(new PlayerQuitEvent(p, p.getName() + " left the game")); online.remove(p); }
            case "world" -> p.at = new Location(world(w[2]), p.at.getX(), p.at.getY(), p.at.getZ());
            case "hold" -> p.inventory.setItemInMainHand(item(w, 2, w.length));
            case "give" -> p.inventory.addItem(new ItemStack(material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1)).values()
                .forEach(left -> print("[" + p.getName() + " give] " + left.getAmount() + " " + left.getType() + " did not fit"));
            case "clear" -> {
                for (int i = 0; i < p.inventory.getSize(); i++) if (p.inventory.getItem(i) != null && p.inventory.getItem(i).getType() == material(w[2])) p.inventory.setItem(i, null);
            }
            case "perm" -> player(w[1]).perms.put(lower(w[2]), !arg(w, 3).equals("false"));
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "walk" -> {
                p.swimming = arg(w, 3).equals("swim");
                try {
                    for (int i = Integer.parseInt(w[2]), step = Integer.signum(i); i != 0; i -= step) move(p, step);
                } finally { p.swimming = false; }
            }
            case "biome" -> { p.getLocation().add(1, 0, 0).getBlock().setBiome(Biome.valueOf(upper(w[2]))); move(p, 1); }
            case "spawn" -> {
                LivingEntity mob = (LivingEntity) Entities.make(EntityType.valueOf(upper(w[2])), w[1], new Location(worlds.get(0), 0, 64, 0), null, null);
                if (!fire(new CreatureSpawnEvent(mob, SpawnReason.valueOf(upper(w.length > 3 ? w[3] : "natural")))).isCancelled()) mobs.put(w[1], mob);
            }
            case "hit" -> hit(p, mob(w[2]), Double.parseDouble(w[3]), arg(w, 4).equals("arrow") ? EntityType.ARROW : null);
            case "kill" -> {
                LivingEntity mob = mob(w[2]);
                if (!hit(p, mob, 1, arg(w, 3).equals("wolf") ? EntityType.WOLF : null)) return;
                Entities.of(mob).killer = p;
                mobs.remove(w[2]);
                // The drop list starts empty, whereas a real death carries the mob's loot.
                fire(new EntityDeathEvent(mob, new ArrayList<>()));
            }
            case "stamp" -> mob(w[1]).getPersistentDataContainer().set(new NamespacedKey(standIn("Mobpocalypse"), "run"), PersistentDataType.STRING, "1");
            // Only the CAUGHT_FISH stage is fired, without the FISHING and BITE events that
            // precede a real catch.
            case "fish" -> fire(new PlayerFishEvent(p, Entities.make(EntityType.ITEM, "Item", p.at, null, item(w, 2, 4)),
                (FishHook) Entities.make(EntityType.FISHING_BOBBER, "Hook", p.at, p, null), PlayerFishEvent.State.CAUGHT_FISH));
            case "place" -> {
                Block b = p.at.getBlock(), below = b.getWorld().getBlockAt(b.getX(), b.getY() - 1, b.getZ());
                Material was = b.getType(), type = material(w[2]);
                b.setType(type);
                if (fire(new BlockPlaceEvent(b, new BlockState() { }, below, new ItemStack(type), p, true, EquipmentSlot.HAND)).isCancelled()) b.setType(was);
            }
            case "break" -> {
                Block b = p.at.getBlock();
                if (b.getType() != material(w[2])) b.setType(material(w[2]));
                if (w.length > 3 && b.getBlockData() instanceof Ageable crop) crop.setAge(Integer.parseInt(w[3]));
                if (!fire(new BlockBreakEvent(b, p)).isCancelled()) b.setType(Material.AIR);
            }
            case "breed" -> {
                LivingEntity[] a = new LivingEntity[3];
                for (int i = 0; i < 3; i++) a[i] = (LivingEntity) Entities.make(EntityType.valueOf(upper(w[2])), w[2], p.at, null, null);
                fire(new EntityBreedEvent(a[0], a[1], a[2], p, new ItemStack(Material.WHEAT), 1));
            }
            case "trade" -> {
                EntityType type = arg(w, 2).equals("wandering") ? EntityType.WANDERING_TRADER : EntityType.VILLAGER;
                Items.Trade top = new Items.Trade((Merchant) Entities.make(type, type.name(), p.at, null, null));
                top.setItem(2, new ItemStack(Material.EMERALD));
                fire(new InventoryClickEvent(Items.view(top, p), InventoryType.SlotType.RESULT, 2, ClickType.LEFT, InventoryAction.PICKUP_ALL));
            }
            case "enchant" -> {
                Map<Enchantment, Integer> add = new LinkedHashMap<>();
                for (int i = 3; i < w.length; i++) add.put(enchantment(w[i]), level(w[i]));
                fire(new EnchantItemEvent(p, Items.view(new Items.Inv(2, 2, InventoryType.CHEST), p), p.at.getBlock(),
                    new ItemStack(material(w[2])), 30, add, enchantment(w[3]), level(w[3]), 2));
            }
            case "smelt" -> fire(new FurnaceExtractEvent(p, p.at.getBlock(), material(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[3])));
            case "sidebar" -> sidebar(p);
            case "inv" -> inv(p);
            case "xp" -> print("[" + p.getName() + " xp] " + p.getTotalExperience());
            case "papi" -> print("[" + player(w[1]).getName() + " papi] " + ChatColor.stripColor(PlaceholderAPI.setPlaceholders(player(w[1]), rest(w, 2))));
            case "install" -> install(w[1], !arg(w, 2).equals("off"));
            case "group" -> ((Plugins.Perms) standIn("LuckPerms")).groups.computeIfAbsent(player(w[1]).getUniqueId(), k -> new LinkedHashMap<>())
                .put(lower(w[2]), Integer.parseInt(w[3]));
            case "afk" -> ((Plugins.Ess) standIn("Essentials")).getUser(player(w[1])).afk = !arg(w, 2).equals("off");
            case "stop" -> stop();
            default -> server.dispatchCommand(console, String.join(" ", w));
        }
    }

    /** An item of material w[at] with the enchantments w[at+1..to). */
    private static ItemStack item(String[] w, int at, int to) {
        ItemStack item = new ItemStack(material(w[at]));
        for (int i = at + 1; i < Math.min(to, w.length); i++) enchant(item, w[i]);
        return item;
    }

    private void arrive(StandInPlayer p, boolean npc) {
        if (p.isOnline()) throw new IllegalStateException(p.getName() + " is already online.");
        p.at = new Location(worlds.get(0), 0, 64, 0);
        p.board = boards.getMainScoreboard();
        if (npc) p.setMetadata("NPC", new FixedMetadataValue(plugin, true));
        online.add(p);
        fire(new PlayerJoinEvent(p, p.getName() + " joined the game"));
    }

    private void move(StandInPlayer p, int dx) {
        Location to = p.getLocation().add(dx, 0, 0);
        if (!fire(new PlayerMoveEvent(p, p.getLocation(), to)).isCancelled()) p.at = to;
    }

    private boolean hit(StandInPlayer p, Entity victim, double damage, EntityType by) {
        Entity damager = by == null ? p : Entities.make(by, by.name(), p.at, p, null);
        DamageCause cause = by == EntityType.ARROW ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK;
        return !fire(new EntityDamageByEntityEvent(damager, victim, cause, damage)).isCancelled();
    }

    private void sidebar(StandInPlayer p) {
        Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (o == null) return;
        String pre = "[" + p.getName() + " sidebar] ";
        print(pre + ChatColor.stripColor(o.getDisplayName()));
        ((Boards.Obj) o).scores.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
            .forEach(e -> print(pre + " " + ChatColor.stripColor(e.getKey())));
    }

    private void inv(StandInPlayer p) {
        String pre = "[" + p.getName() + " inv] ";
        ItemStack[] all = p.inventory.getContents();
        for (int i = 0; i < all.length; i++) {
            if (all[i] == null || all[i].getType().isAir()) continue;
            print(pre + i + ": " + all[i].getType() + " x" + all[i].getAmount());
            if (all[i].getItemMeta() instanceof BookMeta b) {
                print(pre + " title: " + ChatColor.stripColor(b.getTitle()));
                List<String> pages = b.getPages();
                for (int n = 0; n < pages.size(); n++) print(pre + " page " + (n + 1) + ": " + ChatColor.stripColor(pages.get(n)).replaceAll("\\s+", " ").trim());
            }
        }
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            tick++;
            for (World w : worlds) ((Worlds) w).time++;
            for (Task t : tasks) {
                if (t.cancelled || t.due > tick) continue;
                if (t.period > 0) t.due += t.period;
                else tasks.remove(t);
                t.exec();
            }
            tasks.removeIf(t -> t.cancelled);
        }
        join();
    }

    /**
     * A real server never waits on async tasks; here each tick verb and stop wait for every
     * started thread, up to 30 seconds in all.
     */
    private void join() {
        long end = System.currentTimeMillis() + 30_000;
        for (Thread t; (t = threads.poll()) != null; ) {
            try { t.join(Math.max(1, end - System.currentTimeMillis())); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    private <E extends Event> E fire(E e) { server.callEvent(e); return e; }

    private StandInPlayer player(String name) { return players.computeIfAbsent(lower(name), k -> new StandInPlayer(this, name)); }

    private StandInPlayer here(String name) {
        StandInPlayer p = online(name);
        if (p == null) throw new IllegalStateException(name + " is not online.");
        return p;
    }

    private LivingEntity mob(String id) {
        LivingEntity e = mobs.get(id);
        if (e == null) throw new IllegalStateException("No mob " + id + ".");
        return e;
    }

    private Plugin standIn(String name) {
        if (server.getPlugin(name) instanceof Plugins.Base p && p.isEnabled()) return p;
        throw new IllegalStateException(name + " is not installed.");
    }

    private World world(String name) {
        String n = switch (name) { case "normal" -> "world"; case "nether" -> "world_nether"; case "end" -> "world_the_end"; default -> name; };
        World w = server.getWorld(n);
        if (w == null) worlds.add(w = new Worlds(n, World.Environment.NORMAL));
        return w;
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalStateException("Unknown material " + name + ".");
        return m;
    }

    private static Enchantment enchantment(String spec) {
        Enchantment e = Enchantment.getByKey(NamespacedKey.minecraft(lower(spec.split(":")[0])));
        if (e == null) throw new IllegalStateException("Unknown enchantment " + spec + ".");
        return e;
    }

    private static int level(String spec) { int c = spec.indexOf(':'); return c < 0 ? 1 : Integer.parseInt(spec.substring(c + 1)); }

    private static void enchant(ItemStack item, String spec) {
        if (item.getType() != Material.ENCHANTED_BOOK) { item.addUnsafeEnchantment(enchantment(spec), level(spec)); return; }
        EnchantmentStorageMeta meta = (EnchantmentStorageMeta) item.getItemMeta();
        meta.addStoredEnchant(enchantment(spec), level(spec), true);
        item.setItemMeta(meta);
    }

    private static String arg(String[] w, int i) { return i < w.length ? w[i] : ""; }
    private static String rest(String[] w, int from) { return String.join(" ", Arrays.copyOfRange(w, from, w.length)); }
    private static String lower(Object o) { return String.valueOf(o).toLowerCase(Locale.ROOT); }
    private static String upper(String s) { return s.toUpperCase(Locale.ROOT); }

    /** A registered @EventHandler method. */
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) { }

    /** A scheduled task; period 0 runs once. */
    private final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, long due, long period) { this.owner = owner; this.body = body; this.due = due; this.period = period; }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }

        void exec() {
            try { body.run(); } catch (Throwable t) { owner.getLogger().log(Level.WARNING, "Task #" + id + " generated an exception", t); }
        }
    }

    /** The console: has every permission, prints [console] text. */
    private final class Sender implements ConsoleCommandSender {
        @Override public void sendMessage(String text) { for (String l : ChatColor.stripColor(text).split("\n")) print("[console] " + l); }
        @Override public String getName() { return "CONSOLE"; }
        @Override public boolean hasPermission(String perm) { return true; }
        @Override public boolean isPermissionSet(String perm) { return true; }
    }

    /** The server with its plug-in manager, services manager and scheduler. */
    private final class Srv implements Server, PluginManager, ServicesManager, BukkitScheduler {
        /**
         * Name, versions, port and player limit are fixed values here; a real server reports its
         * own build and settings.
         */
        @Override public String getName() { return "CraftBukkit"; }
        @Override public String getVersion() { return "stand-in (MC: 1.21.4)"; }
        @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
        @Override public int getPort() { return 25565; }
        @Override public int getMaxPlayers() { return 20; }
        @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online); }
        /**
         * Only an exact, case-insensitive match; Bukkit's getPlayer also falls back to the closest
         * name starting with the given text.
         */
        @Override public Player getPlayer(String name) { return online(name); }
        @Override public Player getPlayerExact(String name) { return online(name); }
        @Override public ScoreboardManager getScoreboardManager() { return boards; }
        @Override public PluginManager getPluginManager() { return this; }
        @Override public ServicesManager getServicesManager() { return this; }
        @Override public BukkitScheduler getScheduler() { return this; }
        @Override public ConsoleCommandSender getConsoleSender() { return console; }
        @Override public ItemFactory getItemFactory() { return items; }
        @Override public List<World> getWorlds() { return List.copyOf(worlds); }
        @Override public Logger getLogger() { return log; }
        @Override public PluginCommand getPluginCommand(String name) { return commands.get(lower(name)); }
        @Override public World getWorld(String name) { return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null); }

        @Override public boolean dispatchCommand(CommandSender sender, String line) {
            String[] w = line.trim().split(" +");
            String label = lower(w[0].startsWith("/") ? w[0].substring(1) : w[0]);
            PluginCommand c = commands.get(label);
            // A disabled plug-in's command reads as unknown here; in Bukkit the command itself
            // throws a CommandException for a disabled plug-in.
            if (c == null || !c.getPlugin().isEnabled()) { sender.sendMessage("Unknown command."); return false; }
            // Always this text; Bukkit sends the command's permission-message instead when
            // plugin.yml sets one.
            if (c.getPermission() != null && !sender.hasPermission(c.getPermission())) { sender.sendMessage(NO_PERMISSION); return true; }
            CommandExecutor run = c.getExecutor();
            try {
                // The executor's result is ignored, so false sends no usage message, unlike
                // Bukkit.
                if (run != null) run.onCommand(sender, c, label, Arrays.copyOfRange(w, 1, w.length));
            } catch (Throwable t) {
                c.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", t);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return true;
        }

        @Override public Plugin getPlugin(String name) { return loaded.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null); }
        @Override public Plugin[] getPlugins() { return loaded.toArray(new Plugin[0]); }
        @Override public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
        @Override public void enablePlugin(Plugin p) { enable(p); }
        @Override public void disablePlugin(Plugin p) { disable(p); }

        /**
         * Unlike Bukkit, this also takes non-public annotated methods of superclasses, skips bad
         * signatures silently instead of logging them and does not require the plug-in to be
         * enabled.
         */
        @Override public void registerEvents(Listener listener, Plugin p) {
            for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    EventHandler h = m.getAnnotation(EventHandler.class);
                    if (h == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                    m.setAccessible(true);
                    handlers.add(new Handler(p, listener, m, h.priority(), h.ignoreCancelled()));
                }
            }
            handlers.sort(Comparator.comparing(Handler::priority));
        }

        @Override public void callEvent(Event e) {
            for (Handler h : handlers) {
                // Dispatch is by instanceof on the handler's parameter, so a handler for a base
                // event class also gets every subclass; in Bukkit an event reaches only handlers
                // registered on the class holding its handler list.
                if (!h.method.getParameterTypes()[0].isInstance(e) || h.ignoreCancelled && e instanceof Cancellable c && c.isCancelled()) continue;
                try {
                    h.method.invoke(h.listener, e);
                } catch (ReflectiveOperationException x) {
                    Throwable t = x instanceof InvocationTargetException i ? i.getCause() : x;
                    h.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + e.getEventName() + " to " + h.plugin.getName(), t);
                }
            }
        }

        /**
         * One provider per service, the last registered whatever its priority; Bukkit keeps them
         * all and getRegistration gives the highest-priority one.
         */
        @Override public <T> void register(Class<T> service, T provider, Plugin p, ServicePriority priority) {
            services.put(service, new RegisteredServiceProvider<>(service, provider, priority, p));
        }
        @SuppressWarnings("unchecked")
        @Override public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) { return (RegisteredServiceProvider<T>) services.get(service); }
        @Override public Collection<Class<?>> getKnownServices() { return new ArrayList<>(services.keySet()); }
        @Override public <T> T load(Class<T> service) { RegisteredServiceProvider<T> r = getRegistration(service); return r == null ? null : r.getProvider(); }

        @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, 0, 0); }
        @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, 0); }
        @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, Math.max(1, period)); }
        private Task schedule(Plugin p, Runnable r, long delay, long period) {
            Task t = new Task(p, r, tick + Math.max(1, delay), period);
            tasks.add(t);
            return t;
        }
        @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
            Task t = new Task(p, r, tick, 0);
            Thread thread = new Thread(t::exec, p.getName() + " task #" + t.id);
            thread.setDaemon(true);
            threads.add(thread);
            thread.start();
            return t;
        }
        @Override public void cancelTasks(Plugin p) { for (Task t : tasks) if (t.owner == p) t.cancel(); }
    }
}
