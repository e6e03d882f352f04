/*
 * Exposes each player's mission state as PlaceholderAPI placeholders. onRequest splits the
 * parameter at the first underscore into a period and a field, and accepts the Spanish period
 * names as well. It answers with either the full display line or one field of the stored mission's
 * current goal, read from the store and the catalog.
 */
package fyi.coolapps.missionpossible;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI placeholders.
 *
 * {@code %missionpossible_daily%} -> the daily mission line; per-field: daily_label,
 * daily_progress, daily_target, daily_percent, daily_left, daily_done, daily_goal.
 */
final class PapiExpansion extends PlaceholderExpansion {

    private final MissionPossible plugin;

    PapiExpansion(MissionPossible plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "missionpossible";
    }

    @Override
    public String getAuthor() {
        return "Example Studio";
    }

    @Override
    public String getVersion() {
        return "0.1.0";
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer offline, String params) {
        // Offline or unresolved players get empty text rather than null.
        if (offline == null || !offline.isOnline()) {
            return "";
        }
        Player player = offline.getPlayer();
        if (player == null) {
            return "";
        }

        // daily | daily_progress | weekly | monthly_done | ...
        String p = params == null ? "" : params.toLowerCase(Locale.ROOT);
        String period = p;
        String part = "";
        // cut > 0 stops a leading underscore from being treated as a separator. For example,
        // "weekly_percent" gives period weekly and part percent, while "daily" leaves part empty.
        int cut = p.indexOf('_');
        if (cut > 0) {
            period = p.substring(0, cut);
            part = p.substring(cut + 1);
        }
        // The Spanish names work too.
        if (period.equals("diaria")) period = "daily";
        if (period.equals("semanal")) period = "weekly";
        if (period.equals("mensual")) period = "monthly";

        if (!period.equals("daily") && !period.equals("weekly") && !period.equals("monthly")) {
            // null tells PlaceholderAPI that the placeholder is not handled, so unknown periods
            // stay as written.
            return null;
        }
        if (part.isEmpty()) {
            return plugin.display().line(player, period);
        }

        Store.Active a = plugin.store().get(player.getUniqueId()).active.get(period);
        Catalog.Def def = a == null ? null : plugin.catalog().all.get(a.id);
        // A missing mission, a mission absent from the catalog, or a stopped period all answer
        // with neutral values instead of stale numbers.
        if (def == null || !plugin.missions().running(period)) {
            // Numeric fields fall back to "0", the rest to empty text.
            return part.equals("progress") || part.equals("target") || part.equals("percent") ? "0" : "";
        }

        // Every field describes the goal at the index a.current() returns, not the whole mission.
        int i = a.current();
        Words w = plugin.words();
        return switch (part) {
            case "label" -> w.label(def.goals.get(i));
            case "progress" -> w.number(a.progress[i]);
            case "target" -> w.number(a.targets[i]);
            // Clamped to 0..100; for example, 150 of 200 gives 75.
            case "percent" -> String.valueOf(Pure.percent(a.progress[i], a.targets[i]));
            case "goal" -> ChatColor.stripColor(w.goal(def.goals.get(i), a.targets[i])); // without colors
            // Time past the end shows as 0m, because clock clamps negative values.
            case "left" -> Pure.clock(a.end - System.currentTimeMillis());
            case "done" -> a.done ? "true" : "false";
            // An unknown field is reported as unhandled, like an unknown period.
            default -> null;
        };
    }
}
