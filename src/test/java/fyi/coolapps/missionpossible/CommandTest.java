/*
 * Tests of /missions: one per subcommand, the usage reports, the prize of a finished mission and
 * the ranks that scale it, then the error answers together.
 */
package fyi.coolapps.missionpossible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * Each test starts its own server, and plugin points at the one started last. The Alex returned by
 * play keeps his UUID across a quit and a join, so daily() still finds his store entry.
 */
class CommandTest extends HostTest {

    /** One daily mission: walk one block. */
    static final String WALK = daily("walk", "type: walk, target: 1");
    /** A daily prize of 100 xp and, from a pool of one line, two diamonds. */
    static final String PRIZE = "rewards:\n  daily:\n    xp: 100\n    pool:\n    - {item: DIAMOND, amount: 2, weight: 1}\n";

    /**
     * Set by play, or directly by start in the telemetry test; daily() reads the store through it.
     */
    MissionPossible plugin;

    /** Starts with QUIET plus {@code config} and these missions, and lets Alex join; returns Alex. */
    Player play(String config, String missions) throws IOException {
        plugin = start(QUIET + config, missions);
        run("join Alex");
        return Bukkit.getPlayerExact("Alex");
    }

    /** The player's stored daily mission. */
    Store.Active daily(Player player) {
        // Reads the live store, so a test sees the current progress and chosen id rather than what
        // was saved on disk.
        return plugin.store().get(player.getUniqueId()).active.get("daily");
    }

    @Test
    void rerollNeedsPro() throws IOException {
        play("", WALK);
        String out = run("as Alex missions reroll daily", "as Alex missions reroll diaria");
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is how
        // often the message appears. Both lines, including the one naming diaria, must get the Pro
        // answer.
        assertEquals(2, out.split("Rerolls come with Mission Possible Pro", -1).length - 1, out);
    }

    @Test
    void claimAnswersNothingWaitingAndWhatStillWaits() throws IOException {
        Player alex = play("", WALK);
        // Asked before anything is pending, claim answers that nothing waits.
        assertTrue(run("as Alex missions claim").contains("[Alex] [Missions] No prizes are waiting for you."));
        // 2304 stone is 36 stacks of 64. With the mission book from joining already there, this
        // leaves the inventory with no room; the prize test shows one stack left over from the
        // same line.
        run("give Alex stone 2304");
        // The live pending list is edited directly, so claim sees two stacks without a mission
        // being finished.
        List<ItemStack> pending = plugin.store().get(alex.getUniqueId()).pending;
        pending.add(new ItemStack(Material.DIAMOND, 3));
        pending.add(new ItemStack(Material.EMERALD, 2));
        // Neither stack fits the full inventory, so claim reports both and leaves both pending.
        assertTrue(run("as Alex missions claim").contains("[Alex] [Missions] 2 stacks still do not fit"));
        assertEquals(2, pending.size());
    }

    @Test
    void reloadReportsCounts() throws IOException {
        play("", WALK);
        // Overwrites missions.yml after the start, so only the reload below sees it. walk and run
        // are valid, while bad has the period yearly.
        Files.writeString(new File(dir, "plugins/MissionPossible/missions.yml").toPath(), WALK
                + "  run:\n    period: daily\n    goals:\n    - {type: walk, target: 9}\n"
                + "  bad:\n    period: yearly\n    goals:\n    - {type: walk, target: 1}\n");
        // Two missions load and one problem is counted, the yearly entry; the valid missions load
        // in spite of it.
        assertTrue(run("missions reload").contains("[console] [Missions] Reloaded: 2 missions, 1 problems."));
        assertTrue(plugin.catalog().all.containsKey("run"));
    }

    @Test
    void telemetryShowsStateAndLastBeat() throws IOException {
        AtomicReference<String> got = new AtomicReference<>();
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Keeps the last request body and answers 200 with no body (length -1), which the status
        // later shows as DELIVERED (200).
        http.createContext("/t", x -> {
            got.set(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        http.start();
        String key = "missionpossible.telemetryUrl";
        // The old value is kept so the finally block can restore or clear it, and later tests are
        // not pointed at this server.
        String old = System.getProperty(key);
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/t";
        // Set before start so the plug-in reads this endpoint when it loads.
        System.setProperty(key, url);
        try {
            plugin = start("telemetry:\n  enabled: true\n", WALK);
            // Before any tick, the status shows the endpoint and id but no report sent.
            String before = run("missions telemetry");
            assertTrue(before.contains("Usage statistics: on") && before.contains("Endpoint: " + url), before);
            assertTrue(before.contains("Installation id: " + plugin.telemetry().id()), before);
            assertTrue(before.contains("Next report: ") && before.contains("No report sent yet."), before);
            // 1200 ticks, one minute at 20 ticks a second, is enough here for the first report to
            // go out and be answered.
            String after = run("tick 1200", "missions telemetry");
            assertTrue(after.contains("- DELIVERED (200)"), after);
            // The console echoes the exact body the server received, ending the line.
            assertTrue(got.get() != null && after.contains("[console] [Missions] Sent: " + got.get() + "\n"), after);
        } finally {
            // Stops the server and restores the property even when an assertion fails.
            http.stop(0);
            if (old == null) System.clearProperty(key); else System.setProperty(key, old);
        }
    }

    @Test
    void setAssignsTheNamedMissionOrSaysWhyNot() throws IOException {
        Player alex = play("", WALK + "  run:\n    period: daily\n    goals:\n    - {type: walk, target: 9}\n"
                + "  trek:\n    period: weekly\n    goals:\n    - {type: walk, target: 99}\n");
        // alex and RUN show that player names and mission ids match regardless of case. nope is
        // unknown and trek is weekly, so both are refused.
        String out = run("missions set alex daily RUN", "missions set Alex daily nope", "missions set Alex daily trek");
        assertTrue(out.contains("[console] [Missions] Alex now has the daily mission run."), out);
        assertTrue(out.contains("[Alex] [Missions] New daily mission: Walk 9 blocks"), out);
        assertTrue(out.contains("There is no mission nope.") && out.contains("trek is not a daily mission."), out);
        // The mission is stored under the lower-case id run, as written in missions.yml.
        assertEquals("run", daily(alex).id);
    }

    @Test
    void resetForgetsThePlayerAndGivesNewMission() throws IOException {
        Player alex = play("", daily("walk", "type: walk, target: 5"));
        // Quitting saves 2 of 5 to the player file, and rejoining loads it back, as the next two
        // checks show.
        run("walk Alex 2", "quit Alex", "join Alex");
        assertEquals(2, daily(alex).progress[0]);
        File file = new File(dir, "plugins/MissionPossible/players/" + alex.getUniqueId() + ".yml");
        assertTrue(file.isFile());
        String out = run("missions reset Alex");
        assertTrue(out.contains("[console] [Missions] Alex's missions were reset."), out);
        assertTrue(out.contains("[Alex] [Missions] New daily mission: Walk 5 blocks"), out);
        // Reset removes the saved file as well as the live progress.
        assertFalse(file.exists());
        assertEquals(0, daily(alex).progress[0]);
    }

    @Test
    void prizeScalesByHoursWaitsWhenFullAndIsClaimed() throws IOException {
        // hours: 3 triples the daily prize, so 100 XP becomes 300 and two diamonds become six.
        play(PRIZE, "missions:\n  walk:\n    period: daily\n    hours: 3\n    goals:\n    - {type: walk, target: 1}\n");
        // Fills the inventory first, so the diamonds cannot fit and go to the pending list.
        assertTrue(run("give Alex stone 2304").contains("[Alex give] 64 STONE did not fit"));
        assertTrue(run("walk Alex 1").contains("[Alex] [Missions] Some prizes did not fit"));
        // XP is paid at once even though the items had to wait.
        assertTrue(run("xp Alex").contains("[Alex xp] 300"));
        // Clearing the stone makes room, so the claim moves all six diamonds in.
        String out = run("clear Alex stone", "as Alex missions claim", "inv Alex");
        assertTrue(out.contains("All your waiting prizes are in your inventory.") && out.contains("DIAMOND x6"), out);
    }

    @Test
    void stonePrizesAndRewardCommandsStopAtTheFreeTier() throws IOException {
        // Sets up a reward command and a Mobpocalypse stone; in the free tier only the 10 XP is
        // paid.
        play("rewards:\n  commands: [\"say {player} won\"]\n  daily:\n    xp: 10\n    mobpocalypse-stone: {tier: gold, chance: 100}\n", WALK);
        String out = run("install Mobpocalypse", "missions reload", "walk Alex 1");
        assertTrue(out.contains("Your daily mission pays 10 XP"), out);
        // No command ran (no won line and no unknown-command line), and no stone was mentioned.
        assertFalse(out.contains("Unknown command") || out.contains("won") || out.contains("stone"), out);
    }

    @Test
    void rankByGroupWeightElsePermissionScalesXp() throws IOException {
        play("rewards:\n  daily:\n    xp: 100\nranks:\n  vip:\n    reward-multiplier: 2\n  mvp:\n    reward-multiplier: 3\n", WALK);
        // Alex is in both groups, with mvp at the higher weight of 20. Bea has no group, only the
        // vip permission, and joins after getting it.
        run("install LuckPerms", "missions reload", "group Alex vip 10", "group Alex mvp 20",
                "perm Bea missions.rank.vip", "join Bea", "walk Alex 1", "walk Bea 1");
        String xp = run("xp Alex", "xp Bea");
        // Alex gets mvp's 3 x 100 = 300, because the higher-weight group wins. Bea falls back to
        // the permission and gets 2 x 100 = 200.
        assertTrue(xp.contains("[Alex xp] 300") && xp.contains("[Bea xp] 200"), xp);
    }

    @Test
    void errorsAnswerWithUsageOrReason() throws IOException {
        play("", WALK);
        // From the console, a bare missions prints the usage and claim needs a player. Nobody is
        // not online, and yearly is not a period.
        String console = run("missions", "missions claim", "missions reset Nobody", "missions set Alex yearly walk");
        assertTrue(console.contains("[console] [Missions] /missions reroll <period>")
                && console.contains("[console] [Missions] /missions reload"), console);
        assertTrue(console.contains("Only players can do that.") && console.contains("Nobody is not online.")
                && console.contains("yearly is not a period"), console);
        String alex = run("as Alex missions reroll", "as Alex missions reload");
        assertTrue(alex.contains("[Alex] [Missions] /missions reroll <period>")
                && alex.contains("[Alex] [Missions] You may not do that."), alex);
        // Without missions.admin, Alex's usage lists reroll but not reload, and reload itself is
        // refused.
        assertFalse(alex.contains("/missions reload"), alex);
        // With missions.admin, an unknown subcommand prints a usage that now includes reload.
        assertTrue(run("perm Alex missions.admin", "as Alex missions bogus").contains("[Alex] [Missions] /missions reload"));
    }
}
