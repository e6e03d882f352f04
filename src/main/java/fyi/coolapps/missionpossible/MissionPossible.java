/*
 * The plug-in's main class: it writes the default files, loads the settings, the messages and the
 * mission catalog, builds the parts that share them, registers the listeners and the command, and
 * runs the repeating tasks. reload reads the files again without registering anything twice.
 */
package fyi.coolapps.missionpossible;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** Mission Possible: daily, weekly and monthly missions for every player. */
public final class MissionPossible extends JavaPlugin implements Listener {

    private Settings settings;
    private Messages messages;
    private Words words;
    private Catalog catalog;
    private Store store;
    private Missions missions;
    private Display display;
    private Books books;
    private Rewards rewards;
    private Hooks hooks;
    private Ranks ranks;
    private Telemetry telemetry;
    /** Whether the placeholders are registered with PlaceholderAPI. */
    private boolean papi;

    /** Built by the server. */
    public MissionPossible() {
    }

    Settings settings() { return settings; }
    Messages messages() { return messages; }
    Words words() { return words; }
    Catalog catalog() { return catalog; }
    Store store() { return store; }
    Missions missions() { return missions; }
    Display display() { return display; }
    Books books() { return books; }
    Rewards rewards() { return rewards; }
    Hooks hooks() { return hooks; }
    Telemetry telemetry() { return telemetry; }

    /** The language of the texts, "en" or "es". */
    String language() { return settings.language; }

    /** The licence tier; this build has no licence check, so it is always free. */
    String licenseTier() { return "free"; }

    /** Whether Pro features are on: never in this build. */
    boolean pro() { return false; }

    /** The player's configured rank, or the default section when none matches. */
    Settings.Rank rank(Player player) {
        Settings.Rank rank = ranks.pick(player, settings.ranks);
        return rank == null ? settings.rankDefault : rank;
    }

    /** Whether the player is an NPC (Citizens marks them with the NPC metadata). */
    static boolean npc(Player player) {
        return player.hasMetadata("NPC");
    }

    @Override
    public void onEnable() {
        for (String name : new String[] {"config.yml", "missions.yml"}) {
            // An existing file is the admin's and is never overwritten.
            if (!new File(getDataFolder(), name).exists()) saveResource(name, false);
        }
        store = new Store(getDataFolder(), getLogger());
        missions = new Missions(this);
        display = new Display(this);
        books = new Books(this);
        rewards = new Rewards(this);
        hooks = new Hooks(getLogger());
        ranks = new Ranks(getLogger());
        telemetry = new Telemetry(this, getDataFolder());
        load();
        String version = getDescription().getVersion();
        getLogger().info(settings.banner ? Banner.art(version, licenseTier()) : Banner.line(version, licenseTier()));

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(this, this);
        pm.registerEvents(new Progress(this), this);
        pm.registerEvents(telemetry, this);
        getCommand("missions").setExecutor(new MissionsCommand(this));
        telemetry.setEnabled(settings.telemetry);

        BukkitScheduler tasks = Bukkit.getScheduler();
        tasks.runTaskTimer(this, missions::tick, 1200L, 1200L);
        // Redraws the sidebars so the countdown moves.
        tasks.runTaskTimer(this, () -> {
            for (Player p : Bukkit.getOnlinePlayers()) if (!npc(p)) display.refresh(p);
        }, 1200L, 1200L);
        tasks.runTaskTimer(this, store::saveDirty, 6000L, 6000L);
    }

    @Override
    public void onDisable() {
        if (store != null) store.saveAll();
        if (display != null) display.hideAll();
        if (telemetry != null) telemetry.stop();
    }

    /** Reads config.yml, the messages and missions.yml again, looks for the other plug-ins again. */
    void reload() {
        load();
        telemetry.setEnabled(settings.telemetry);
    }

    /** Reads the files and finds the other plug-ins. */
    private void load() {
        settings = Settings.load(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml")), getLogger());
        messages = new Messages(this, settings.language);
        words = new Words(messages, settings);
        catalog = Catalog.read(YamlConfiguration.loadConfiguration(new File(getDataFolder(), "missions.yml")));
        for (String problem : catalog.problems) getLogger().warning("missions.yml: " + problem);
        hooks.find();
        ranks.hook();
        // Once only, also when PlaceholderAPI comes after the start.
        if (!papi && hooks.placeholders()) papi = new PapiExpansion(this).register();
    }

    /** Tops up the joining player's missions and draws the sidebar. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        if (npc(p)) return;
        missions.ensure(p);
        display.refresh(p);
    }

    /** Saves and drops the leaving player's data. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        store.unload(event.getPlayer().getUniqueId());
        display.forget(event.getPlayer());
    }
}
