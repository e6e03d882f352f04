/*
 * Turns the missions section of a YAML file into validated definitions keyed by lower-cased id,
 * and records a reason for each entry it rejects. read is the only place entries are added. usable
 * and of then filter those definitions against the current settings, so a mission can be stored in
 * the catalog yet still not be playable.
 */
package fyi.coolapps.missionpossible;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The missions read from missions.yml. Each mission has a period and a list of goals; missions with
 * an unknown period, an unknown goal type or a target below 1 are dropped and noted in {@link #problems}.
 */
final class Catalog {

    /** One step of a mission. */
    static final class Goal {
        final String type;
        final String thing;
        final String where;
        final String with;
        final String enchant;
        final int target;

        Goal(String type, String thing, String where, String with, String enchant, int target) {
            this.type = type; this.thing = thing; this.where = where; this.with = with;
            this.enchant = enchant; this.target = target;
        }
    }

    static final class Def {
        final String id;
        final String period;
        final double hours;
        final List<Goal> goals;

        Def(String id, String period, double hours, List<Goal> goals) {
            this.id = id; this.period = period; this.hours = hours;
            this.goals = Collections.unmodifiableList(goals);
        }
    }

    /** Every mission in the file, usable or not. */
    final Map<String, Def> all = new LinkedHashMap<>();

    /** Problems found while reading, each one a mission that was dropped and why. */
    final List<String> problems = new ArrayList<>();

    static Catalog read(YamlConfiguration root) {
        Catalog out = new Catalog();
        ConfigurationSection missions = root.getConfigurationSection("missions");
        // With no section the catalog stays empty and carries a single problem.
        if (missions == null) { out.problems.add("missions.yml has no missions section"); return out; }

        for (String id : missions.getKeys(false)) {
            ConfigurationSection s = missions.getConfigurationSection(id);
            // Entries that are plain values instead of sections are skipped without any problem
            // being recorded.
            if (s == null) continue;
            String period = s.getString("period", "").toLowerCase(Locale.ROOT);
            if (!period.equals("daily") && !period.equals("weekly") && !period.equals("monthly")) {
                out.problems.add(id + ": period must be daily, weekly or monthly");
                continue;
            }
            List<Goal> goals = new ArrayList<>();
            boolean ok = true;
            for (Map<?, ?> g : s.getMapList("goals")) {
                String type = str(g.get("type"));
                Object target = g.get("target");
                // Only YAML numbers count: a quoted target such as "5" becomes 0 and fails the
                // check below, and a decimal is truncated, so 2.9 becomes 2.
                int n = target instanceof Number ? ((Number) target).intValue() : 0;
                // One bad goal rejects the whole mission, not just that goal.
                if (type == null || !Things.type(type) || n < 1) { ok = false; break; }
                goals.add(new Goal(type, str(g.get("thing")), str(g.get("where")), str(g.get("with")), str(g.get("enchant")), n));
            }
            if (!ok || goals.isEmpty()) { out.problems.add(id + ": a goal needs a known type and a target of 1 or more"); continue; }
            // Ids are lower-cased, so two entries that differ only in case share one key and the
            // later one replaces the earlier. Hours default to 1 and never go below 0.1, so 0 or a
            // negative value becomes 0.1.
            out.all.put(id.toLowerCase(Locale.ROOT),
                new Def(id.toLowerCase(Locale.ROOT), period, Math.max(0.1, s.getDouble("hours", 1)), goals));
        }
        return out;
    }

    private static String str(Object o) {
        if (o == null) return null;
        // For example "  Stone " becomes "stone"; a blank or whitespace-only value becomes null,
        // so callers can treat it as unset.
        String s = String.valueOf(o).trim().toLowerCase(Locale.ROOT);
        return s.isEmpty() ? null : s;
    }

    /** Can these settings play it: every goal type is enabled, and its things resolve. */
    static boolean usable(Def d, Settings s) {
        for (Goal g : d.goals) {
            // Fails on the first goal whose type the settings do not enable or whose fields
            // Things.exists rejects.
            if (!s.types.contains(g.type)) return false;
            if (!Things.exists(g)) return false;
        }
        return true;
    }

    /** The ids playable in a period. */
    List<String> of(String period, Settings s) {
        List<String> out = new ArrayList<>();
        // Keeps the file's order, since all is a LinkedHashMap.
        for (Def d : all.values())
            if (d.period.equals(period) && usable(d, s)) out.add(d.id);
        return out;
    }
}
