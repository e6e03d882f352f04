/*
 * Keeps each player's mission state in memory and in a players/<uuid>.yml file under the plugin
 * folder. get loads a player from disk on first use and caches it. Callers change the returned
 * object and set dirty, and unload, saveDirty or saveAll write it back through write, which clears
 * dirty only after a successful save. read and write use the same YAML layout: active missions per
 * period, history, reroll counters and pending prizes.
 */
package fyi.coolapps.missionpossible;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;

// Per-player mission data, one YAML file per player in the players folder.
final class Store {

    static final class Player {
        final UUID id;
        final Map<String, Active> active = new HashMap<String, Active>();
        /**
         * Mission ids per period, oldest first, at most 60.
         */
        final Map<String, java.util.List<String>> history = new HashMap<String, java.util.List<String>>();
        /**
         * Per period, a pair of {period start, rerolls used}; the count only holds for the start
         * it was recorded with.
         */
        final Map<String, long[]> rerolls = new HashMap<String, long[]>();

        // Prizes that did not fit in the inventory, waiting to be claimed.
        final java.util.List<ItemStack> pending = new java.util.ArrayList<ItemStack>();
        /**
         * Read from disk and saved only when positive.
         */
        int pendingXp;
        /**
         * Set whenever the object changes; only dirty players are written by unload and saveDirty.
         */
        boolean dirty;

        Player(UUID id) {
            this.id = id;
        }

        java.util.List<String> history(String period) {
            java.util.List<String> list = history.get(period);
            if (list == null) {
                list = new java.util.ArrayList<String>();
                history.put(period, list);
            }
            return list;
        }

        void remember(String period, String missionId) {
            java.util.List<String> list = history(period);
            list.remove(missionId); // newest last, so reading the tail is reading the recent past
            list.add(missionId);
            // Drops the oldest ids beyond 60 entries.
            while (list.size() > 60) {
                list.remove(0);
            }
        }

        int rerollsUsed(String period, long start) {
            long[] counter = rerolls.get(period);
            // Example: with {1000, 2} stored, start 1000 gives 2 and start 2000 gives 0, so counts
            // reset each new period.
            return counter == null || counter[0] != start ? 0 : (int) counter[1];
        }

        void useReroll(String period, long start) {
            // A new start replaces the old pair and begins again at 1.
            rerolls.put(period, new long[] {start, rerollsUsed(period, start) + 1});
            dirty = true;
        }
    }

    static final class Active {
        String id;
        String period;
        long start;
        long end;
        double hours;
        /**
         * targets and progress have the same length, one entry per step of the mission.
         */
        int[] targets;
        long[] progress;
        boolean done;

        // The biomes already counted for this mission.
        final java.util.Set<String> biomes = new java.util.LinkedHashSet<String>();

        /**
         * Every step must reach its target; a step's progress may go past it.
         */
        boolean complete() {
            for (int i = 0; i < targets.length; i++) {
                if (progress[i] < targets[i]) {
                    return false;
                }
            }
            return true;
        }

        // The index of the step to show: the first one not finished, the last one once all are.
        int current() {
            for (int i = 0; i < targets.length; i++) {
                if (progress[i] < targets[i]) {
                    return i;
                }
            }
            // Empty targets would give -1, but read never keeps a mission without targets.
            return targets.length - 1;
        }
    }

    private final java.io.File folder;
    private final Logger log;
    /**
     * Cache of players in use; only unload and forget remove entries.
     */
    private final Map<UUID, Player> loaded = new HashMap<UUID, Player>();

    Store(java.io.File pluginFolder, Logger log) {
        this.folder = new java.io.File(pluginFolder, "players");
        this.log = log;
    }

    Player get(UUID id) {
        Player player = loaded.get(id);
        if (player == null) {
            player = read(id);
            loaded.put(id, player);
        }
        return player;
    }

    void unload(UUID id) {
        Player player = loaded.get(id);
        // Clean players are dropped without writing, since the file already matches.
        if (player != null && player.dirty) {
            write(player);
        }
        // A player whose save failed stays cached and dirty, so a later save tries again.
        if (player != null && !player.dirty) {
            loaded.remove(id);
        }
    }

    void saveDirty() {
        for (Player player : loaded.values()) {
            if (player.dirty) {
                write(player);
            }
        }
    }

    /**
     * Writes every loaded player, dirty or not.
     */
    void saveAll() {
        for (Player player : loaded.values()) {
            write(player);
        }
    }

    /**
     * Drops the cached data without saving and deletes the file, so a later get starts from an
     * empty player.
     */
    void forget(UUID id) {
        loaded.remove(id);
        java.io.File file = new java.io.File(folder, id + ".yml");
        if (file.exists() && !file.delete()) {
            log.warning("Could not delete " + file.getName() + ".");
        }
    }

    private Player read(UUID id) {
        Player player = new Player(id);
        java.io.File file = new java.io.File(folder, id + ".yml");
        if (!file.isFile()) {
            // The new player is not dirty, so nothing is written until something changes.
            return player; // no saved data yet
        }
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        for (String period : Pure.PERIODS) {
            ConfigurationSection section = yml.getConfigurationSection("active." + period);
            if (section != null) {
                Active active = new Active();
                active.id = section.getString("id");
                active.period = period;
                active.start = section.getLong("start");
                active.end = section.getLong("end");
                // Defaults to 1 hour when the file lacks the value.
                active.hours = section.getDouble("hours", 1);
                active.done = section.getBoolean("done");
                java.util.List<Integer> targets = section.getIntegerList("targets");
                java.util.List<Long> progress = section.getLongList("progress");
                active.targets = new int[targets.size()];
                active.progress = new long[targets.size()];
                for (int i = 0; i < targets.size(); i++) {
                    active.targets[i] = targets.get(i);
                    // Progress shorter than targets is padded with 0; extra progress entries are
                    // ignored.
                    active.progress[i] = i < progress.size() ? progress.get(i) : 0;
                }
                active.biomes.addAll(section.getStringList("biomes"));
                // A mission without an id or targets is dropped rather than loaded half-built.
                if (active.id != null && active.targets.length > 0) {
                    player.active.put(period, active);
                }
            }
            // Copied into a new ArrayList so remember can change it.
            player.history.put(period, new java.util.ArrayList<String>(yml.getStringList("history." + period)));
            // Reroll counters load only when a start was saved; without one rerollsUsed reports 0.
            if (yml.isSet("rerolls." + period + ".start")) {
                player.rerolls.put(period, new long[] {
                        yml.getLong("rerolls." + period + ".start"),
                        yml.getLong("rerolls." + period + ".used")});
            }
        }
        // Entries that don't load as ItemStack are skipped.
        for (Object item : yml.getList("pending.items", new java.util.ArrayList<Object>())) {
            if (item instanceof ItemStack) {
                player.pending.add((ItemStack) item);
            }
        }
        player.pendingXp = yml.getInt("pending.xp");
        return player;
    }

    private void write(Player player) {
        // Built from scratch each time, so data removed in memory also disappears from the file.
        YamlConfiguration yml = new YamlConfiguration();
        for (Map.Entry<String, Active> entry : player.active.entrySet()) {
            Active active = entry.getValue();
            String root = "active." + entry.getKey() + ".";
            yml.set(root + "id", active.id);
            yml.set(root + "start", active.start);
            yml.set(root + "end", active.end);
            yml.set(root + "hours", active.hours);
            yml.set(root + "done", active.done);
            java.util.List<Integer> targets = new java.util.ArrayList<Integer>();
            java.util.List<Long> progress = new java.util.ArrayList<Long>();
            for (int i = 0; i < active.targets.length; i++) {
                targets.add(active.targets[i]);
                progress.add(active.progress[i]);
            }
            yml.set(root + "targets", targets);
            yml.set(root + "progress", progress);
            // Empty biome sets and histories are left out; read treats a missing list as empty.
            if (!active.biomes.isEmpty()) {
                yml.set(root + "biomes", new java.util.ArrayList<String>(active.biomes));
            }
        }
        for (Map.Entry<String, java.util.List<String>> entry : player.history.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                yml.set("history." + entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, long[]> entry : player.rerolls.entrySet()) {
            yml.set("rerolls." + entry.getKey() + ".start", entry.getValue()[0]);
            yml.set("rerolls." + entry.getKey() + ".used", entry.getValue()[1]);
        }
        if (!player.pending.isEmpty()) {
            yml.set("pending.items", player.pending);
        }
        if (player.pendingXp > 0) {
            yml.set("pending.xp", player.pendingXp);
        }
        try {
            // The players folder is created on the first save.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new java.io.IOException("can't make " + folder);
            }
            yml.save(new java.io.File(folder, player.id + ".yml"));
            // Cleared only after the file is saved, so a failed save is tried again by the next
            // saveDirty.
            player.dirty = false;
        } catch (java.io.IOException e) {
            log.warning("Could not save the missions of " + player.id + ": " + e.getMessage());
        }
    }
}
