/*
 * Renders mission progress for each player: a sidebar of their own, action-bar progress messages
 * and a completion title. line turns one period's active mission into text, build stacks those
 * lines with separators and a daily countdown, and refresh draws them onto a scoreboard the class
 * creates and remembers per player. The boards and shown maps are kept in step: hide and forget
 * clear both, and refresh skips redrawing when neither the lines nor the player's board have
 * changed.
 */
package fyi.coolapps.missionpossible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/** What the player sees: the sidebar, the action bar and the titles. */
final class Display {

    private final MissionPossible plugin;
    /** Each player's own sidebar board. */
    private final Map<UUID, Scoreboard> boards = new HashMap<>();
    /** The lines on each board, so an unchanged board is left alone. */
    private final Map<UUID, List<String>> shown = new HashMap<>();

    Display(MissionPossible plugin) { this.plugin = plugin; }

    /** One period's line, or empty when it has nothing to show. */
    String line(Player p, String period) {
        Store.Active a = plugin.store().get(p.getUniqueId()).active.get(period);
        // A mission whose period is not running is hidden, even if it is still stored for the
        // player.
        if (a == null || !plugin.missions().running(period)) return "";
        Catalog.Def def = plugin.catalog().all.get(a.id);
        if (def == null) return "";
        Messages m = plugin.messages();
        if (a.done) return m.raw("display.done");
        // current gives the index of the goal being worked on; the label, the progress and the
        // target all come from that index.
        int step = a.current();
        // For example, on the second of three goals step is 1, so n is 2 and of is 3; single-goal
        // missions get an empty step text.
        String multi = def.goals.size() > 1 ? m.raw("display.step", "n", step + 1, "of", def.goals.size()) : "";
        return m.raw("display.line",
            "label", plugin.words().label(def.goals.get(step)),
            "progress", plugin.words().number(a.progress[step]),
            "target", plugin.words().number(a.targets[step]),
            "step", multi);
    }

    /**
     * Whether this player's sidebar is ours to draw: not when the sidebar is off, not in auto mode while
     * TAB draws its own scoreboard, and only while the player is on the main board or on ours.
     */
    private boolean own(Player p) {
        String m = plugin.settings().sidebar;
        if (m.equals("off")) return false;
        // Auto mode gives way only when the tab plugin's own scoreboard is enabled.
        if (m.equals("auto") && plugin.hooks().tabScoreboard()) return false;
        Scoreboard now = p.getScoreboard();
        Scoreboard ours = boards.get(p.getUniqueId());
        // A player on any other board is left untouched.
        return now == Bukkit.getScoreboardManager().getMainScoreboard() || now == ours;
    }

    /**
     * The lines to draw, or an empty list when there is nothing. When a daily mission is shown, a
     * countdown to its end is added. Blank lines, and lines that repeat an earlier one, are made unique
     * with a growing run of reset codes in front, since a scoreboard shows each distinct entry only
     * once, and every line is cut to 40 characters.
     */
    private List<String> build(Player p, Messages m) {
        List<String> lines = new ArrayList<>();
        long dailyEnd = 0L;
        for (String period : Pure.PERIODS) {
            String line = line(p, period);
            if (line.isEmpty()) continue;
            // Periods are separated by a blank line, but no blank line goes before the first one.
            if (!lines.isEmpty()) lines.add("");
            lines.add(m.raw("display.period", "period", plugin.words().period(period)));
            lines.add(" " + line);
            // line returned text, so the daily active mission exists here and its end time can be
            // read.
            if (period.equals("daily")) dailyEnd = plugin.store().get(p.getUniqueId()).active.get(period).end;
        }

        if (lines.isEmpty()) return lines;

        if (dailyEnd > 0L) {
            lines.add("");
            // Only the daily countdown is shown, even when weekly or monthly missions are also
            // listed.
            lines.add(m.raw("display.ends", "time", Pure.clock(dailyEnd - System.currentTimeMillis())));
        }

        // Each blank or repeated line gets one more reset code than the one before, so no two are
        // equal: two completed periods both show the same done text.
        int blank = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).isEmpty() || lines.subList(0, i).contains(lines.get(i))) {
                StringBuilder sb = new StringBuilder();
                // The first such line gets one reset code, the second gets two, and so on; the bound
                // k <= blank is what gives the first its one code.
                for (int k = 0; k <= blank; k++) sb.append(ChatColor.RESET);
                lines.set(i, sb + lines.get(i));
                blank++;
            }
            // The cut applies to every line, blanks included, after they have been made unique.
            if (lines.get(i).length() > 40) lines.set(i, lines.get(i).substring(0, 40));
        }
        return lines;
    }

    /** Redraw the player's sidebar onto their own board. */
    void refresh(Player p) {
        if (!own(p)) { hide(p); return; }
        Messages m = plugin.messages();
        List<String> lines = build(p, m);
        if (lines.isEmpty()) { hide(p); return; }
        // Only rebuild when something on the card actually changed.
        if (lines.equals(shown.get(p.getUniqueId())) && p.getScoreboard() == boards.get(p.getUniqueId())) return;

        Scoreboard board = boards.get(p.getUniqueId());
        if (board == null) { board = Bukkit.getScoreboardManager().getNewScoreboard(); boards.put(p.getUniqueId(), board); }
        Objective old = board.getObjective("missions");
        // The old objective is dropped and a new one registered, so entries from the previous draw
        // disappear.
        if (old != null) old.unregister();
        Objective obj = board.registerNewObjective("missions", "dummy", m.raw("display.title"));
        Compat.hideNumbers(obj);
        // Scores count down, so the first line gets the highest score and sits at the top: with
        // five lines the scores run from 5 to 1.
        for (int i = 0; i < lines.size(); i++) obj.getScore(lines.get(i)).setScore(lines.size() - i);
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        if (p.getScoreboard() != board) p.setScoreboard(board);
        // Stored after drawing, so the next refresh can skip identical content.
        shown.put(p.getUniqueId(), lines);
    }

    /** Put the player back on the main board and forget anything drawn for them. */
    void hide(Player p) {
        Scoreboard board = boards.remove(p.getUniqueId());
        shown.remove(p.getUniqueId());
        // The main board is restored only when the player is still on ours, so a board set by
        // anything else is kept.
        if (board != null && p.getScoreboard() == board) {
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    /** Drop a player's board references without touching their scoreboard. */
    void forget(Player p) { boards.remove(p.getUniqueId()); shown.remove(p.getUniqueId()); }

    /**
     * Goes through online players only; boards stored for players who are not online stay in the
     * map.
     */
    void hideAll() { for (Player p : Bukkit.getOnlinePlayers()) hide(p); }

    void actionbar(Player p, String period, String label, long progress, long target) {
        String text = plugin.messages().raw("display.actionbar",
            "period", plugin.words().period(period),
            "label", label,
            "percent", Pure.percent(progress, target),
            "progress", plugin.words().number(progress),
            "target", plugin.words().number(target));
        // The legacy-coloured text is converted to components, because the action-bar send takes
        // components.
        p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text));
    }

    /** The completion title, when enabled, and the completion sound. */
    void complete(Player p, Store.Active a, Catalog.Def def) {
        Settings s = plugin.settings();
        if (s.completeTitle) {
            // The single-goal subtitle describes the last goal and its target; with several goals,
            // only their count is shown.
            Catalog.Goal last = def.goals.get(def.goals.size() - 1);
            String target = plugin.words().number(a.targets[def.goals.size() - 1]);
            String sub = def.goals.size() == 1
                ? plugin.messages().raw("done.subtitle", "period", plugin.words().period(a.period), "label",
                    plugin.words().label(last), "target", target)
                : plugin.messages().raw("done.subtitle-many", "period", plugin.words().period(a.period), "goals", def.goals.size());
            // Timings are in ticks: fade in 10, stay 60, fade out 20.
            p.sendTitle(plugin.messages().raw("done.title"), sub, 10, 60, 20);
        }
        // The sound plays whether or not the title is enabled; an empty or unknown name plays
        // nothing.
        Compat.play(p, s.completeSound);
    }
}
