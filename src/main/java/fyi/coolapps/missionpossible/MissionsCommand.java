/*
 * The /missions command. Players reroll a period's mission and claim the prizes that waited for
 * room; admins (missions.admin) reload the configuration, look at the usage reports, set a
 * player's mission and reset a player. Periods may be written in English or Spanish. Every answer
 * is a line from the message files; a wrong or missing word answers with the usage.
 */
package fyi.coolapps.missionpossible;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Runs /missions reroll, claim, reload, telemetry, set and reset. */
final class MissionsCommand implements CommandExecutor {

    /** The permission of the admin subcommands. */
    static final String ADMIN = "missions.admin";

    private final MissionPossible plugin;

    MissionsCommand(MissionPossible plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "reroll", "claim" -> {
                if (!(sender instanceof Player player)) {
                    say(sender, "cmd.players-only");
                } else if (sub.equals("claim") && args.length == 1) {
                    claim(player);
                } else if (sub.equals("reroll") && args.length == 2) {
                    reroll(player, args[1]);
                } else {
                    usage(sender);
                }
            }
            case "reload", "telemetry", "set", "reset" -> {
                if (!sender.hasPermission(ADMIN)) {
                    say(sender, "cmd.no-permission");
                } else if (sub.equals("reload") && args.length == 1) {
                    reload(sender);
                } else if (sub.equals("telemetry") && args.length == 1) {
                    telemetry(sender);
                } else if (sub.equals("set") && args.length == 4) {
                    set(sender, args[1], args[2], args[3]);
                } else if (sub.equals("reset") && args.length == 2) {
                    reset(sender, args[1]);
                } else {
                    usage(sender);
                }
            }
            default -> usage(sender);
        }
        return true;
    }

    /** Spends a reroll on the period's mission and tells how it went. */
    private void reroll(Player player, String word) {
        String period = period(player, word);
        if (period != null) {
            String key = plugin.missions().reroll(player, period);
            say(player, key == null ? "reroll.ok" : key, "period", plugin.words().word(period));
        }
    }

    /** Hands over the waiting prizes: none waited, all given, or how many stacks still wait. */
    private void claim(Player player) {
        int left = plugin.rewards().claim(player, plugin.store().get(player.getUniqueId()));
        if (left < 0) {
            say(player, "claim.none");
        } else if (left == 0) {
            say(player, "claim.done");
        } else {
            say(player, "claim.left", "n", left);
        }
    }

    /** Reads the configuration, missions and messages again and reports the catalog's counts. */
    private void reload(CommandSender sender) {
        plugin.reload();
        Catalog catalog = plugin.catalog();
        say(sender, "reload.done", "missions", catalog.all.size(), "problems", catalog.problems.size());
    }

    /** The state of the usage reports: on or off, where to, the id, the next and the last beat. */
    private void telemetry(CommandSender sender) {
        Telemetry t = plugin.telemetry();
        say(sender, t.running() ? "telemetry.on" : "telemetry.off");
        say(sender, "telemetry.endpoint", "url", t.endpoint() == null ? "-" : t.endpoint());
        say(sender, "telemetry.id", "id", t.id());
        if (t.running()) {
            say(sender, "telemetry.next", "time", time(t.nextAt()));
        }
        Telemetry.Last last = t.last();
        if (last == null) {
            say(sender, "telemetry.never");
            return;
        }
        say(sender, "telemetry.last", "time", time(last.at), "result", last.result, "status", last.status);
        if (!last.json.isEmpty()) {
            say(sender, "telemetry.json", "json", last.json);
        }
    }

    /** Gives a player the named mission of a period, starting now. */
    private void set(CommandSender sender, String name, String word, String mission) {
        Player target = online(sender, name);
        String period = target == null ? null : period(sender, word);
        if (period == null) {
            return;
        }
        String id = mission.toLowerCase(Locale.ROOT);
        Catalog.Def def = plugin.catalog().all.get(id);
        if (def == null) {
            say(sender, "set.unknown", "mission", id);
        } else if (!def.period.equals(period)) {
            say(sender, "set.wrong-period", "mission", id, "period", plugin.words().word(period));
        } else {
            Missions missions = plugin.missions();
            missions.assign(target, plugin.store().get(target.getUniqueId()), period,
                    missions.start(period, System.currentTimeMillis()), id);
            say(sender, "set.done", "player", target.getName(), "period", plugin.words().word(period), "mission", id);
        }
    }

    /** Forgets everything about a player, takes their books and sidebar, and hands out new missions. */
    private void reset(CommandSender sender, String name) {
        Player target = online(sender, name);
        if (target == null) {
            return;
        }
        plugin.store().forget(target.getUniqueId());
        plugin.display().hide(target);
        plugin.books().takeOld(target, null);
        plugin.missions().ensure(target);
        say(sender, "reset.done", "player", target.getName());
    }

    /** The online player of that name, or null after telling the sender. */
    private Player online(CommandSender sender, String name) {
        Player player = Bukkit.getPlayerExact(name);
        if (player == null) {
            say(sender, "cmd.unknown-player", "player", name);
        }
        return player;
    }

    /** The period a word names in English or Spanish, or null after telling the sender. */
    private String period(CommandSender sender, String word) {
        String period = switch (word.toLowerCase(Locale.ROOT)) {
            case "daily", "diaria" -> "daily";
            case "weekly", "semanal" -> "weekly";
            case "monthly", "mensual" -> "monthly";
            default -> null;
        };
        if (period == null) {
            say(sender, "cmd.unknown-period", "period", word);
        }
        return period;
    }

    /** An instant as the date and time the messages use. */
    private String time(long millis) {
        String[] end = plugin.words().end(millis);
        return end[0] + " " + end[1];
    }

    private void usage(CommandSender sender) {
        say(sender, "cmd.usage");
        if (sender.hasPermission(ADMIN)) {
            say(sender, "cmd.admin-usage");
        }
    }

    private void say(CommandSender sender, String key, Object... pairs) {
        sender.sendMessage(plugin.messages().line(key, pairs));
    }
}
