/*
 * Keeps each online player supplied with one mission per running period and moves that mission
 * toward completion. tick and ensure compare the stored mission's start with the current reset
 * start from Pure, and call assign when the mission is missing, stale or no longer in the catalog.
 * assign picks an id, derives per-player targets, and saves them in the player's store entry,
 * which it marks dirty. Event code feeds progress through add for increments or set for running
 * totals, and complete hands a finished mission to the display and the rewards. reroll reuses
 * assign inside the same reset window.
 */
package fyi.coolapps.missionpossible;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * The three periods running side by side: each one keeps its own active mission,
 * its own progress and its own reward.
 */
final class Missions {

    private final MissionPossible plugin;
    /**
     * Shared by mission picking and by target variation in assign.
     */
    private final Random random = new Random();

    Missions(MissionPossible plugin) {
        this.plugin = plugin;
    }

    /** A period is generated while it is on; weekly and monthly also need Pro. */
    boolean running(String period) {
        // A period switched off in settings never runs; weekly and monthly also require
        // plugin.pro(), while daily depends only on the setting.
        return plugin.settings().on(period) && (period.equals("daily") || plugin.pro());
    }

    /** The instant the current period of that kind started (epoch millis, configured zone). */
    long start(String period, long now) {
        Settings s = plugin.settings();
        // The result is the key compared against Store.Active.start, so every call within the same
        // period returns the same value.
        return Pure.startMillis(period, s.resets.get(period), now, s.zone);
    }

    /** Tops up what every online player is missing. */
    void tick() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // NPC entities are skipped, so no mission state is created for them.
            if (!MissionPossible.npc(p)) {
                ensure(p);
            }
        }
    }

    /** Assigns a fresh mission to one player when a period has no mission for the current reset. */
    void ensure(Player player) {
        Store.Player data = plugin.store().get(player.getUniqueId());
        long now = System.currentTimeMillis();

        for (String period : Pure.PERIODS) {
            if (!running(period)) {
                continue;
            }
            Store.Active a = data.active.get(period);
            long start = start(period, now);

            // No mission, one from an earlier reset, or one no longer in the catalog: assign a new one.
            if (a == null || a.start != start || !plugin.catalog().all.containsKey(a.id)) {
                // The expiry notice is sent only for an unfinished mission from an earlier reset;
                // a mission dropped from the catalog is replaced without a message.
                if (a != null && !a.done && a.start != start) {
                    player.sendMessage(plugin.messages().line("mission.expired",
                            "period", plugin.words().word(period)));
                }
                // Passing the current start, not the old one, moves the player into the new period
                // window.
                assign(player, data, period, start, null);
            }
        }
    }

    /**
     * Picks and assigns a mission for one period. {@code forced} names the mission to
     * assign; {@code null} means random as usual.
     */
    boolean assign(Player player, Store.Player data, String period, long start, String forced) {
        Settings s = plugin.settings();
        Catalog catalog = plugin.catalog();
        long now = System.currentTimeMillis();
        long end = Pure.endMillis(period, start, s.zone);

        String id = forced;
        if (id == null) {
            List<String> candidates = catalog.of(period, s);
            List<String> history = data.history(period);
            // keep is capped at one less than the candidate count, so at least one candidate stays
            // outside the recent list. For example, noRepeat 3 with 2 candidates keeps only the
            // last history entry, and 1 candidate keeps none.
            int keep = Math.min(s.noRepeat(period), Math.max(0, candidates.size() - 1));
            // The window is the tail of the history, which holds the most recent ids.
            List<String> recent = history.subList(Math.max(0, history.size() - keep), history.size());
            Set<String> taken = new HashSet<>();
            Store.Active mine = data.active.get(period);
            // Counting the player's own current mission as taken makes a reroll land on a
            // different mission when another is available.
            if (mine != null) {
                taken.add(mine.id);
            }
            if (s.unique) {
                for (Player other : Bukkit.getOnlinePlayers()) {
                    if (other.equals(player)) {
                        continue;
                    }
                    Store.Active theirs = plugin.store().get(other.getUniqueId()).active.get(period);
                    // With unique on, missions held by other online players for the same reset are
                    // avoided; missions from older resets are ignored because their start differs.
                    if (theirs != null && theirs.start == start) {
                        taken.add(theirs.id);
                    }
                }
            }
            // pick falls back to recent or taken ids when nothing else is left, so a non-empty
            // candidate list always yields an id.
            id = Pure.pick(candidates, recent, taken, random);
        }

        Catalog.Def def = id == null ? null : catalog.all.get(id);
        // A forced id missing from the catalog, or an empty candidate list, clears the period
        // instead of keeping a stale mission.
        if (def == null) {
            data.active.remove(period);
            data.dirty = true;
            return false;
        }

        Store.Active a = new Store.Active();
        a.id = def.id;
        a.period = period;
        a.start = start;
        a.end = end;
        a.hours = def.hours;
        // Mid-period assignment: once less than 95% of the period remains, the targets
        // and the hours scale with the time left (hours never below 0.25).
        double left = Pure.left(start, end, now);
        // Example: a daily mission assigned with 60% of the day left gets share 0.6, so a base
        // target of 100 becomes about 60 and 4 hours become 2.4. At 96% left, share stays 1.0.
        double share = s.scaleLate && left < 0.95 ? left : 1.0;

        a.targets = new int[def.goals.size()];
        a.progress = new long[def.goals.size()];
        for (int i = 0; i < a.targets.length; i++) {
            // Each goal's target gets its own random variation, so two players with the same
            // mission can see different numbers.
            a.targets[i] = Pure.target(def.goals.get(i).target, s.variation, share, random);
        }
        if (share < 1.0) {
            a.hours = Math.max(0.25, def.hours * share);
        }

        data.active.put(period, a);
        // remember adds the id to the history that later picks read as recent.
        data.remember(period, def.id);
        data.dirty = true;

        // With giveBook off, gotBook is true and no warning follows. Otherwise, false from
        // books().give makes the no-room line follow the new-mission line.
        boolean gotBook = !s.giveBook || plugin.books().give(player, a, def);
        player.sendMessage(plugin.messages().line("mission.new",
                "period", plugin.words().word(period), "goal", summary(def, a)));
        if (!gotBook) {
            player.sendMessage(plugin.messages().line("book.no-room"));
        }
        plugin.display().refresh(player);
        return true;
    }

    /** Human summary of a mission: all goals with concrete numbers, joined by "and/y". */
    String summary(Catalog.Def def, Store.Active a) {
        List<String> parts = new ArrayList<>();
        // The loop is bounded by both lists, so a definition whose goal count changed after
        // assignment never indexes past the stored targets.
        for (int i = 0; i < def.goals.size() && i < a.targets.length; i++) {
            // Colours are stripped from each part. Every part after the first gets a lowercase
            // first letter before the parts are joined with the raw mission.and text.
            String part = ChatColor.stripColor(plugin.words().goal(def.goals.get(i), a.targets[i]));
            // Every part after the first starts lowercase so "X and y Y" reads like a sentence.
            parts.add(i == 0 || part.isEmpty() ? part : part.substring(0, 1).toLowerCase(Locale.ROOT) + part.substring(1));
        }
        return String.join(plugin.messages().raw("mission.and"), parts);
    }

    /** Adds progress on every running mission of this player whose goal of {@code type} matches. */
    void add(Player player, String type, GoalMatch match, long amount) {
        // Zero or negative amounts return early, so this method never lowers progress.
        if (amount <= 0) {
            return;
        }
        Store.Player data = plugin.store().get(player.getUniqueId());

        for (String period : Pure.PERIODS) {
            if (!running(period)) {
                continue;
            }
            Store.Active a = data.active.get(period);
            // Finished missions are skipped, so add cannot reward a completed mission a second
            // time.
            if (a == null || a.done) {
                continue;
            }
            Catalog.Def def = plugin.catalog().all.get(a.id);
            if (def == null) {
                continue;
            }
            boolean changed = false;
            for (int i = 0; i < def.goals.size() && i < a.targets.length; i++) {
                Catalog.Goal g = def.goals.get(i);
                // A goal is skipped when its type differs, when it is already full, or when the
                // caller's match rejects it; match is asked only after the cheaper checks pass.
                if (!g.type.equals(type) || a.progress[i] >= a.targets[i] || !match.test(g)) {
                    continue;
                }
                long before = a.progress[i];
                // Progress is capped at the target; for example, 95 of 100 plus 10 stores 100.
                a.progress[i] = Math.min(a.targets[i], a.progress[i] + amount);
                changed = true;
                // The ActionBar reports every X% tier crossed per goal.
                int step = Pure.crossed(before, a.progress[i], a.targets[i], plugin.settings().actionbarEvery);
                // For example, target 200 with actionbarEvery 25, going from 40 to 110, crosses
                // into the 50% tier. Reaching 100% returns 0 and leaves the announcement to
                // completion.
                if (step > 0) {
                    plugin.display().actionbar(player, period, plugin.words().label(g), a.progress[i], a.targets[i]);
                }
            }
            if (changed) {
                data.dirty = true;
                // Completion is checked once per period, after all of its goals were updated.
                if (a.complete()) {
                    complete(player, data, a, def);
                }
            }
        }
        // The display is refreshed on every call, even when no goal matched.
        plugin.display().refresh(player);
    }

    /** For monotonous counters: the progress is the current total, not an increment. */
    void set(Player player, String period, int goal, long value) {
        Store.Player data = plugin.store().get(player.getUniqueId());
        Store.Active a = data.active.get(period);
        // Only values above the stored progress count, so a lower counter never lowers progress,
        // and an out-of-range goal index is ignored. Unlike add, this method does not check
        // whether the period is running.
        if (a == null || a.done || goal >= a.targets.length || value <= a.progress[goal]) {
            return;
        }
        a.progress[goal] = Math.min(a.targets[goal], value);
        data.dirty = true;
        Catalog.Def def = plugin.catalog().all.get(a.id);
        // Without a catalog definition, the new progress is kept but completion and refresh do not
        // run.
        if (def == null) {
            return;
        }
        if (a.complete()) {
            complete(player, data, a, def);
        }
        plugin.display().refresh(player);
    }

    private void complete(Player player, Store.Player data, Store.Active a, Catalog.Def def) {
        // done is set before rewards are given, so later add and set calls skip this mission.
        a.done = true;
        data.dirty = true;
        plugin.display().complete(player, a, def);
        plugin.rewards().give(player, a, data);
    }

    /**
     * Spends one reroll (Pro and its rank) to change the mission of a period. Returns
     * null when it worked out, or the message key that explains what happened.
     */
    String reroll(Player player, String period) {
        // The checks run in this order: Pro, running period, an active mission, not yet finished,
        // then the rank's allowance. The returned key names the check that failed.
        if (!plugin.pro()) {
            return "needs-pro";
        }
        if (!running(period)) {
            return "period-off";
        }
        Store.Player data = plugin.store().get(player.getUniqueId());
        Store.Active a = data.active.get(period);
        if (a == null) {
            return "period-off";
        }
        if (a.done) {
            return "reroll.done";
        }
        int allowed = plugin.rank(player).rerolls(period);
        if (data.rerollsUsed(period, a.start) >= allowed) {
            // An allowance of 0 gives reroll.none; a positive allowance that is used up gives
            // reroll.used.
            return allowed == 0 ? "reroll.none" : "reroll.used";
        }
        data.useReroll(period, a.start);
        // The reroll is recorded first. assign then reuses a.start, so the new mission keeps the
        // same reset window and the same per-reset reroll count.
        assign(player, data, period, a.start, null);
        return null;
    }

    /**
     * Filter supplied by event code that decides, beyond the type check, whether a goal accepts
     * the event.
     */
    interface GoalMatch {

        boolean test(Catalog.Goal goal);
    }
}
