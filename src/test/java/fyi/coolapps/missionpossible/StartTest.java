/*
 * The plug-in starts on the stand-in server, hands a joining player a daily mission with
 * its book and sidebar, keeps it across a restart, speaks Spanish when told, replaces an expired
 * mission, answers placeholders, gives the sidebar up to TAB's, keeps weekly and monthly for Pro,
 * and saves everything on stop.
 */
package fyi.coolapps.missionpossible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class StartTest extends HostTest {

    static final String IRON = daily("iron", "type: mine, thing: iron, target: 20");

    /**
     * A name-based UUID of "OfflinePlayer:" plus the name; the tests use it to look players up and
     * to find their files.
     */
    static UUID id(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    MissionPossible plugin() {
        return (MissionPossible) host.plugin();
    }

    /** Stops the running server, if any, and starts a new one on the same folder after the lines; returns its log. */
    String restart(String... first) throws IOException {
        if (host != null) host.stop();
        // Null config and missions keep the files already in the folder, or let the plug-in write
        // its defaults on a first start.
        start(null, null, first);
        // log belongs to the new server, so it holds only this start's output.
        return log.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enablesWritingItsFilesAndBanner() throws IOException {
        String log = restart();
        File data = new File(dir, "plugins/MissionPossible");
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "missions.yml").isFile());
        assertTrue(log.contains("Mission Possible 0.1.0 | free"), log);
        assertFalse(log.contains("WARNING"), log);
        // The default missions.yml holds 19 missions, and each must be usable under the default
        // settings.
        assertEquals(19, plugin().catalog().all.size());
        for (Catalog.Def d : plugin().catalog().all.values()) assertTrue(Catalog.usable(d, plugin().settings()), d.id);
    }

    @Test
    void joiningPlayerGetsDailyMissionBookAndSidebar() throws IOException {
        start(QUIET + "rewards:\n  daily:\n    xp: 100\n    pool:\n    - {item: DIAMOND, amount: 2}\n", IRON);
        assertTrue(run("join Alex").contains("[Alex] [Missions] New daily mission: Mine 20 iron ore"));
        String inv = run("inv Alex");
        assertTrue(inv.contains("WRITTEN_BOOK x1") && inv.contains("title: Daily mission"), inv);
        assertTrue(inv.contains("Mine 20 iron ore.") && inv.contains("Due: "), inv);
        // With no hours on the mission, the book shows the plain 100 XP.
        assertTrue(inv.contains("page 2: Daily prize 100 XP and"), inv);
        String side = run("sidebar Alex");
        assertTrue(side.contains("[Alex sidebar] Missions") && side.contains("Iron ore: 0/20"), side);
    }

    @Test
    void missionSurvivesRestart() throws IOException {
        start(QUIET, IRON);
        run("join Alex");
        Store.Player alex = plugin().store().get(id("Alex"));
        // Progress, a pending stack and a used reroll are set by hand, to check that each survives
        // the restart.
        alex.active.get("daily").progress[0] = 7;
        alex.pending.add(new ItemStack(Material.DIAMOND, 3));
        alex.useReroll("daily", alex.active.get("daily").start);
        restart();
        String out = run("join Alex", "sidebar Alex");
        // No new mission on rejoin means the saved one was loaded.
        assertFalse(out.contains("New daily mission"), out);
        assertTrue(out.contains("Iron ore: 7/20"), out);
        alex = plugin().store().get(id("Alex"));
        assertEquals(List.of(new ItemStack(Material.DIAMOND, 3)), alex.pending);
        // history lists iron, the mission given before the restart.
        assertEquals(List.of("iron"), alex.history("daily"));
        assertEquals(1, alex.rerollsUsed("daily", alex.active.get("daily").start));
    }

    @Test
    void speaksSpanish() throws IOException {
        start("language: es\n" + QUIET, IRON);
        assertTrue(run("join Alex").contains("Nueva misión diaria: Mina 20 menas de hierro"));
        assertTrue(run("sidebar Alex").contains("Misiones"));
    }

    @Test
    void expiredMissionIsToldAndReplaced() throws IOException {
        start(QUIET, IRON);
        run("join Alex");
        // Moves the start back one day, 86,400,000 ms, so the mission is past its end.
        plugin().store().get(id("Alex")).active.get("daily").start -= 86_400_000L;
        String out = run("tick 1200");
        assertTrue(out.contains("Your daily mission ran out") && out.contains("New daily mission"), out);
        // The replacement begins at the current daily period's start, as missions() computes it
        // for now.
        assertEquals(plugin().missions().start("daily", System.currentTimeMillis()),
                plugin().store().get(id("Alex")).active.get("daily").start);
    }

    @Test
    void answersPlaceholders() throws IOException {
        start(QUIET, IRON);
        // The first start writes the files. The restart installs PlaceholderAPI before loading, so
        // the plug-in finds it when it enables.
        restart("install PlaceholderAPI");
        assertTrue(run("join Alex", "papi Alex %missionpossible_daily_target%").contains("[Alex papi] 20"));
    }

    @Test
    void sidebarGivesWayToTabScoreboard() throws IOException {
        start(QUIET, IRON);
        // With TAB's scoreboard on, no sidebar shows. Once TAB is off and the plug-in reloads, the
        // next minute's tick brings it back.
        assertFalse(run("install TAB on", "missions reload", "join Alex", "sidebar Alex").contains("Iron ore: 0/20"));
        assertTrue(run("install TAB off", "missions reload", "tick 1200", "sidebar Alex").contains("Iron ore: 0/20"));
    }

    @Test
    void weeklyAndMonthlyNeedPro() throws IOException {
        // With the default missions, a free install gives only a daily mission.
        start(QUIET, null);
        String out = run("join Alex", "sidebar Alex");
        assertEquals(Set.of("daily"), plugin().store().get(id("Alex")).active.keySet());
        assertFalse(out.contains("Weekly") || out.contains("Monthly"), out);
    }

    @Test
    void stopSavesPlayersAndHidesSidebars() throws IOException {
        start(QUIET, IRON);
        run("join Alex", "join Bea");
        Player alex = Bukkit.getPlayerExact("Alex");
        host.stop();
        // Cleared so that stopServer does not stop the server a second time.
        host = null;
        assertTrue(new File(dir, "plugins/MissionPossible/players/" + id("Alex") + ".yml").isFile());
        assertTrue(new File(dir, "plugins/MissionPossible/players/" + id("Bea") + ".yml").isFile());
        // Stopping hands the player back the main scoreboard.
        assertSame(Bukkit.getScoreboardManager().getMainScoreboard(), alex.getScoreboard());
    }
}
