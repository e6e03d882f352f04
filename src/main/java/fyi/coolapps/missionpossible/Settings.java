/*
 * Reads config.yml into plain fields that the rest of the plugin reads directly. load fills a
 * fresh Settings, falling back to built-in defaults for missing keys and clamping numbers to fixed
 * ranges. Where a time zone, a reset time or the world mode can't be read, it logs a warning and
 * uses the default. The reward, stone and rank helpers build the nested types for each period in
 * Pure.PERIODS, and num accepts pool values written as numbers or as text.
 */
package fyi.coolapps.missionpossible;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

// Values read from config.yml.
final class Settings {

    String language = "en";
    boolean banner = true;

    /**
     * Replaced only by a time zone that ZoneId accepts; otherwise the server's zone stays.
     */
    ZoneId zone = ZoneId.systemDefault();
    // A period missing from the config is enabled.
    final Map<String, Boolean> enabled = new HashMap<String, Boolean>();
    final Map<String, Pure.Reset> resets = new HashMap<String, Pure.Reset>();
    boolean scaleLate = true;

    final Set<String> types = new HashSet<String>();
    // Recent missions per period that are not repeated; the defaults are 30, 12 and 6.
    final Map<String, Integer> noRepeat = new HashMap<String, Integer>();
    boolean unique = true;
    /**
     * Clamped to 0..50 on load.
     */
    int variation = 10;

    boolean giveBook = true;
    boolean replaceBook = true;
    /**
     * Always one of "on", "off" or "auto" after load.
     */
    String sidebar = "auto";
    /**
     * Clamped to 0..100 on load.
     */
    int actionbarEvery = 10;
    boolean completeTitle = true;
    String completeSound = "ui.toast.challenge_complete";

    boolean ignoreAfk = true;
    boolean countSwimming;
    int loopMinutes = 5;
    int loopRadius = 16;

    final Set<String> ignoreReasons = new HashSet<String>();
    boolean countMobpocalypse = true;
    boolean requireHit = true;
    /**
     * Percent, clamped to 0..100.
     */
    int bossShare = 10;

    boolean ignorePlaced = true;
    boolean countSilkOres;
    boolean countWandering;
    boolean scaleByHours = true;
    final Map<String, Reward> rewards = new HashMap<String, Reward>();
    final java.util.List<String> commands = new java.util.ArrayList<String>();

    /**
     * A linked map keeps the ranks in config order; keys are lower case.
     */
    final Map<String, Rank> ranks = new LinkedHashMap<String, Rank>();
    /**
     * From the default section; without one it keeps multiplier 1 and no rerolls.
     */
    Rank rankDefault = new Rank();

    // Where the missions count.
    WorldRule worlds = new WorldRule(WorldRule.Mode.EXCEPT, new java.util.ArrayList<String>());

    boolean updatesCheck = true;
    boolean updatesDownload = true;
    boolean telemetry = true;

    /**
     * A period is on only with a true enabled entry and a parsed reset; load fills both for every
     * period in Pure.PERIODS, so any other name is off.
     */
    boolean on(String period) {
        return enabled.get(period) != null && enabled.get(period) && resets.get(period) != null;
    }

    /**
     * An unknown period repeats freely (0).
     */
    int noRepeat(String period) {
        Integer n = noRepeat.get(period);
        return n == null ? 0 : n;
    }

    static final class Reward {
        int xp;
        final java.util.List<Prize> pool = new java.util.ArrayList<Prize>();
        Stone protection;
        Stone mobpocalypse;
    }

    static final class Prize {
        int weight;
        int amount;
        String item;
    }

    // A stone prize from another plugin; the kind is its type or tier as written in the config.
    static final class Stone {
        int chance;
        int amount;
        String kind;
    }

    static final class Rank {
        /**
         * Clamped to 0..10 when read.
         */
        double multiplier = 1;
        final Map<String, Integer> rerolls = new HashMap<String, Integer>();

        /**
         * A period with no entry gets no rerolls.
         */
        int rerolls(String period) {
            Integer n = rerolls.get(period);
            return n == null ? 0 : n;
        }
    }

    static Settings load(YamlConfiguration config, Logger log) {
        Settings s = new Settings();

        String lang = config.getString("language", "en").trim().toLowerCase(Locale.ROOT);
        // Anything starting with "es" picks Spanish, so "es_AR" gives es and "fr" gives en.
        s.language = lang.startsWith("es") ? "es" : "en";
        s.banner = config.getBoolean("banner", true);

        String tz = config.getString("timezone", "").trim();
        if (!tz.isEmpty()) {
            try {
                s.zone = ZoneId.of(tz);
            } catch (RuntimeException e) {
                log.warning("config.yml: timezone " + tz + " is not a time zone (America/Argentina/Buenos_Aires is one); the server's own is used.");
            }
        }
        // Indexed alongside Pure.PERIODS, so both must list the periods in the same order.
        String[] defaultReset = {"00:00", "MONDAY 00:00", "1 00:00"};
        for (int i = 0; i < Pure.PERIODS.length; i++) {
            String period = Pure.PERIODS[i];
            s.enabled.put(period, config.getBoolean("periods." + period + ".enabled", true));
            String raw = config.getString("periods." + period + ".reset", defaultReset[i]);
            Pure.Reset reset = Pure.reset(period, raw);
            if (reset == null) {
                log.warning("config.yml: periods." + period + ".reset \"" + raw + "\" can't be read; it is "
                        + defaultReset[i] + " meanwhile.");
                // The default is parsed through the same code, so each period always ends with a
                // reset.
                reset = Pure.reset(period, defaultReset[i]);
            }
            s.resets.put(period, reset);
        }
        s.scaleLate = config.getBoolean("periods.scale-late-joiners", true);

        ConfigurationSection typesRoot = config.getConfigurationSection("types");
        // A type is on unless the types section sets it to false; with no section every type is
        // on.
        for (String name : new String[] {"walk", "kill", "boss", "fish", "mine", "chop", "harvest", "breed", "trade", "enchant", "smelt", "explore"}) {
            if (typesRoot == null || typesRoot.getBoolean(name, true)) {
                s.types.add(name);
            }
        }
        for (String period : Pure.PERIODS) {
            // Defaults are 30 daily, 12 weekly and 6 for the other period; a negative value
            // becomes 0.
            s.noRepeat.put(period, Math.max(0, config.getInt("variety.no-repeat."
                    + period, period.equals("daily") ? 30 : (period.equals("weekly") ? 12 : 6))));
        }
        s.unique = config.getBoolean("variety.unique-per-player", true);
        s.variation = Math.max(0, Math.min(50, config.getInt("variety.target-variation", 10)));

        s.giveBook = config.getBoolean("book.give-on-assign", true);
        s.replaceBook = config.getBoolean("book.replace-old", true);
        String board = config.getString("display.sidebar", "auto").trim().toLowerCase(Locale.ROOT);
        // "true" and "on" give on, "false" and "off" give off, and anything else gives auto.
        s.sidebar = board.equals("on") || board.equals("true") ? "on" : (board.equals("off") || board.equals("false") ? "off" : "auto");
        s.actionbarEvery = Math.max(0, Math.min(100, config.getInt("display.actionbar-every", 10)));
        s.completeTitle = config.getBoolean("display.complete-title", true);
        s.completeSound = config.getString("display.complete-sound", "ui.toast.challenge_complete");

        s.ignoreAfk = config.getBoolean("ignore-afk", true);
        s.countSwimming = config.getBoolean("walking.count-swimming", false);
        // At least one minute and a radius of at least 4.
        s.loopMinutes = Math.max(1, config.getInt("walking.anti-loop.minutes", 5));
        s.loopRadius = Math.max(4, config.getInt("walking.anti-loop.radius", 16));

        // The configured list is used only when the key holds a list; otherwise these spawn
        // reasons are ignored.
        java.util.List<String> reasons = config.isList("kills.ignore-spawn-reasons")
                ? config.getStringList("kills.ignore-spawn-reasons")
                : java.util.Arrays.asList("SPAWNER", "SPAWNER_EGG", "DISPENSE_EGG", "BREEDING", "COMMAND", "CUSTOM");
        for (String name : reasons) {
            // Trimmed and upper-cased so that " spawner " and "SPAWNER" count as the same.
            s.ignoreReasons.add(name.trim().toUpperCase(Locale.ROOT));
        }
        s.countMobpocalypse = config.getBoolean("kills.count-mobpocalypse", true);
        s.requireHit = config.getBoolean("kills.require-player-hit", true);
        s.bossShare = Math.max(0, Math.min(100, config.getInt("kills.boss-damage-share", 10)));

        s.ignorePlaced = config.getBoolean("mining.ignore-placed-blocks", true);
        s.countSilkOres = config.getBoolean("mining.count-silk-touch-ores", false);
        s.countWandering = config.getBoolean("trading.count-wandering-trader", false);

        s.scaleByHours = config.getBoolean("rewards.scale-by-hours", true);
        for (String period : Pure.PERIODS) {
            s.rewards.put(period, reward(config.getConfigurationSection("rewards." + period), period, log));
        }
        // Kept raw; Rewards.give fills the placeholders at payout.
        s.commands.addAll(config.getStringList("rewards.commands"));

        ConfigurationSection ranksRoot = config.getConfigurationSection("ranks");
        if (ranksRoot != null) {
            for (String name : ranksRoot.getKeys(false)) {
                // Names are lower-cased, so a later rank differing only in case replaces the
                // earlier one.
                s.ranks.put(name.toLowerCase(Locale.ROOT), rank(ranksRoot.getConfigurationSection(name)));
            }
        }
        s.rankDefault = rank(config.getConfigurationSection("default"));

        // WorldRule.mode gives null for a word it doesn't know.
        WorldRule.Mode mode = WorldRule.mode(config.getString("worlds.mode", "except"));
        if (mode == null) {
            log.warning("config.yml: worlds.mode must be except or only; except is used.");
            mode = WorldRule.Mode.EXCEPT;
        }
        s.worlds = new WorldRule(mode, config.getStringList("worlds.list"));

        s.updatesCheck = config.getBoolean("updates.check", true);
        s.updatesDownload = config.getBoolean("updates.download", true);
        s.telemetry = config.getBoolean("telemetry.enabled", true);
        return s;
    }

    private static Reward reward(ConfigurationSection section, String period, Logger log) {
        Reward reward = new Reward();
        if (section == null) {
            return reward;
        }
        // Negative xp becomes 0.
        reward.xp = Math.max(0, section.getInt("xp", 0));
        for (Map<?, ?> row : section.getMapList("pool")) {
            Prize prize = new Prize();
            // Weight defaults to 1; rows with weight 0 or less are dropped below, so the pool
            // never holds a weightless prize.
            prize.weight = num(row.get("weight"), 1);
            prize.amount = Math.max(1, num(row.get("amount"), 1));
            // Trimmed and upper-cased before matching, so " diamond" matches DIAMOND.
            prize.item = row.get("item") == null ? null : String.valueOf(row.get("item")).trim().toUpperCase(Locale.ROOT);
            if (prize.item == null || org.bukkit.Material.matchMaterial(prize.item) == null) {
                // An unknown item is skipped with a warning; the rest of the pool still counts.
                log.warning("config.yml: rewards." + period + ".pool has an item this server's Minecraft lacks ("
                        + prize.item + "); it is left out.");
                continue;
            }
            if (prize.weight > 0) {
                reward.pool.add(prize);
            }
        }
        // Read whether or not Pro is active.
        reward.protection = stone(section.getConfigurationSection("protectionstones"), "type");
        reward.mobpocalypse = stone(section.getConfigurationSection("mobpocalypse-stone"), "tier");
        return reward;
    }

    private static Stone stone(ConfigurationSection section, String kindKey) {
        if (section == null) {
            return null;
        }
        Stone stone = new Stone();
        // chance is clamped to 0..100 (default 100) and amount to 1..64 (default 1).
        stone.chance = Math.max(0, Math.min(100, section.getInt("chance", 100)));
        stone.amount = Math.max(1, Math.min(64, section.getInt("amount", 1)));
        stone.kind = section.getString(kindKey, "").trim();
        // A stone with no kind or a zero chance becomes null, which Rewards treats as no stone
        // prize.
        return stone.kind.isEmpty() || stone.chance == 0 ? null : stone;
    }

    private static Rank rank(ConfigurationSection section) {
        Rank rank = new Rank();
        if (section == null) {
            return rank;
        }
        // Clamped to 0..10; 0 makes every scaled prize of that rank zero-based.
        rank.multiplier = Math.max(0, Math.min(10, section.getDouble("reward-multiplier", 1.0)));
        for (String period : Pure.PERIODS) {
            rank.rerolls.put(period, Math.max(0, section.getInt("rerolls." + period, 0)));
        }
        return rank;
    }

    /**
     * Numbers are truncated (2.7 gives 2), text is parsed ("12" gives 12), and null or unparsable
     * text ("abc") gives the fallback.
     */
    private static int num(Object value, int fallback) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? fallback : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
