/*
 * Tests of the listeners: one per goal type, then each rule that keeps an action from counting
 * (the action leaves the progress where it was), then what the player sees as a mission moves.
 */
package fyi.coolapps.missionpossible;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/**
 * Each test starts its own server and reads progress straight from the live store. Where an action
 * must not count, the expected value is the one from before that action.
 */
class ProgressTest extends HostTest {

    MissionPossible plugin;

    /** Starts with QUIET plus {@code config} and these missions, and lets Alex join. */
    void play(String config, String missions) throws IOException {
        plugin = start(QUIET + config, missions);
        run("join Alex");
    }

    /** Goal {@code i} of the player's daily mission. */
    long progress(String name, int i) {
        // Reads the live array, so a count is seen as soon as a listener makes it, with no save in
        // between.
        return plugin.store().get(Bukkit.getPlayerExact(name).getUniqueId()).active.get("daily").progress[i];
    }

    long alex() {
        return progress("Alex", 0);
    }

    /** Alex's progress on a one-goal daily mission (target 100) after these lines. */
    long after(String goal, String... lines) throws IOException {
        // No line used with this helper comes near the target of 100, so the raw count is what is
        // read.
        play("", daily("m", goal + ", target: 100"));
        run(lines);
        return alex();
    }

    @Test
    void walk() throws IOException {
        assertEquals(5, after("type: walk", "walk Alex 5"));
    }

    @Test
    void explore() throws IOException {
        // There are three visits but only two distinct biomes, so the second desert adds nothing.
        assertEquals(2, after("type: explore", "biome Alex desert", "biome Alex forest", "biome Alex desert"));
        assertEquals(2, plugin.store().get(Bukkit.getPlayerExact("Alex").getUniqueId()).active.get("daily").biomes.size());
    }

    @Test
    void kill() throws IOException {
        // Only the zombie matches; the creeper kill is ignored.
        assertEquals(1, after("type: kill, thing: zombie", "spawn z zombie", "kill Alex z", "spawn c creeper", "kill Alex c"));
    }

    @Test
    void killAny() throws IOException {
        // any matches both the zombie and the pig.
        assertEquals(2, after("type: kill, thing: any", "spawn z zombie", "kill Alex z", "spawn p pig", "kill Alex p"));
    }

    @Test
    void boss() throws IOException {
        // The ender dragon is a boss, but not the named wither.
        assertEquals(1, after("type: boss, thing: wither", "spawn w wither", "kill Alex w", "spawn d ender_dragon", "kill Alex d"));
    }

    @Test
    void fish() throws IOException {
        // fish covers cod and salmon, not bread.
        assertEquals(2, after("type: fish, thing: fish", "fish Alex cod", "fish Alex salmon", "fish Alex bread"));
    }

    @Test
    void mine() throws IOException {
        // iron includes the deepslate ore but not gold ore.
        assertEquals(2, after("type: mine, thing: iron", "break Alex iron_ore", "break Alex deepslate_iron_ore", "break Alex gold_ore"));
    }

    @Test
    void chop() throws IOException {
        // A crimson stem counts as a log, but a stripped log does not.
        assertEquals(2, after("type: chop, thing: logs", "break Alex oak_log", "break Alex crimson_stem", "break Alex stripped_oak_log"));
    }

    @Test
    void harvest() throws IOException {
        // Only the first break counts: wheat given 7 counts, while wheat given 3 and carrots given
        // 7 do not.
        assertEquals(1, after("type: harvest, thing: wheat", "break Alex wheat 7", "break Alex wheat 3", "break Alex carrots 7"));
    }

    @Test
    void breed() throws IOException {
        assertEquals(1, after("type: breed, thing: cow", "breed Alex cow", "breed Alex pig"));
    }

    @Test
    void trade() throws IOException {
        assertEquals(2, after("type: trade", "trade Alex", "trade Alex"));
    }

    @Test
    void enchant() throws IOException {
        // Only the first line counts, since it puts sharpness (level 2) on a diamond sword. The
        // second lacks sharpness, and the third is on a bow.
        assertEquals(1, after("type: enchant, thing: diamond_sword, enchant: sharpness",
                "enchant Alex diamond_sword sharpness:2 unbreaking", "enchant Alex diamond_sword unbreaking", "enchant Alex bow sharpness"));
    }

    @Test
    void smelt() throws IOException {
        // Three iron ingots at once count as 3; gold ingots do not count.
        assertEquals(3, after("type: smelt, thing: iron_ingot", "smelt Alex iron_ingot 3", "smelt Alex gold_ingot 2"));
    }

    /** where, with and enchant narrow a goal; each must hold. */
    @Test
    void goalFields() throws IOException {
        play("", "missions:\n  m:\n    period: daily\n    goals:\n"
                + "    - {type: walk, where: nether, with: iron_sword, target: 100}\n"
                + "    - {type: fish, thing: enchanted_book, enchant: mending, target: 100}\n");
        // The first walk is in the overworld with the sword, and the second is in the nether
        // holding stone. Each misses one of where and with.
        run("hold Alex iron_sword", "walk Alex 2", "world Alex nether", "hold Alex stone", "walk Alex 2");
        assertEquals(0, alex());
        // Now in the nether with the sword, the 2 blocks count. For goal 1, only the book with
        // mending counts.
        run("hold Alex iron_sword", "walk Alex 2", "fish Alex enchanted_book unbreaking", "fish Alex enchanted_book mending");
        assertEquals(2, alex());
        assertEquals(1, progress("Alex", 1));
    }

    @Test
    void worlds() throws IOException {
        // except lists the worlds where nothing counts, so the nether walk is ignored.
        play("worlds:\n  mode: except\n  list: [world_nether]\n", daily("m", "type: walk, target: 100"));
        run("world Alex nether", "walk Alex 3");
        assertEquals(0, alex());
        run("world Alex normal", "walk Alex 3");
        assertEquals(3, alex());
    }

    @Test
    void awayPlayers() throws IOException {
        play("", daily("m", "type: walk, target: 100"));
        // Essentials must be installed before the reload for afk to be seen.
        run("install Essentials", "missions reload", "afk Alex on", "walk Alex 3");
        assertEquals(0, alex());
        run("afk Alex off", "walk Alex 3");
        assertEquals(3, alex());
    }

    @Test
    void npcs() throws IOException {
        play("", daily("m", "type: walk, target: 100"));
        run("npc Bot");
        // ensure gives Bot a daily mission so that progress() has one to read; the walk must still
        // not count.
        plugin.missions().ensure(Bukkit.getPlayerExact("Bot"));
        run("walk Bot 3");
        assertEquals(0, progress("Bot", 0));
    }

    @Test
    void spawnReasons() throws IOException {
        // The spawner zombie is ignored; the zombie spawned with no reason given counts.
        assertEquals(1, after("type: kill, thing: zombie", "spawn a zombie spawner", "kill Alex a", "spawn b zombie", "kill Alex b"));
    }

    /** A kill counts only after the player's own hit: a wolf's does not, the player's arrow does. */
    @Test
    void requireHit() throws IOException {
        // Zombie a dies to the wolf without a hit from Alex. Zombie b was first hit by Alex's
        // arrow, so its wolf kill counts.
        assertEquals(1, after("type: kill, thing: zombie", "spawn a zombie", "kill Alex a wolf",
                "spawn b zombie", "hit Alex b 2 arrow", "kill Alex b wolf"));
    }

    @Test
    void mobpocalypse() throws IOException {
        play("kills:\n  count-mobpocalypse: false\n", daily("m", "type: kill, thing: zombie, target: 100"));
        // stamp marks zombie a as a Mobpocalypse mob, which count-mobpocalypse: false leaves out.
        run("install Mobpocalypse", "missions reload", "spawn a zombie", "stamp a", "kill Alex a");
        assertEquals(0, alex());
        run("spawn b zombie", "kill Alex b");
        assertEquals(1, alex());
    }

    /** Everyone with 10% of a boss's damage gets it, arrows counting for the shooter. */
    @Test
    void bossShare() throws IOException {
        play("", daily("m", "type: boss, thing: any, target: 100"));
        // Of 60 damage in all, 10% is 6. Bea's 50 and Alex's 9 by arrow qualify, and Cy's 1 does
        // not. The kill is Alex's, but Bea counts too.
        run("join Bea", "join Cy", "spawn w wither", "hit Bea w 50", "hit Alex w 9 arrow", "hit Cy w 1", "kill Alex w");
        assertEquals(1, alex());
        assertEquals(1, progress("Bea", 0));
        assertEquals(0, progress("Cy", 0));
    }

    /** Placed ores, logs and whole crops don't count when broken; once broken they are forgotten. */
    @Test
    void placedBlocks() throws IOException {
        play("", "missions:\n  m:\n    period: daily\n    goals:\n    - {type: mine, thing: iron, target: 100}\n"
                + "    - {type: chop, thing: logs, target: 100}\n    - {type: harvest, thing: melon, target: 100}\n");
        // Each block is placed, then broken (ignored, as placed), then broken again at the same
        // spot (counted, as now forgotten). That gives 1 on each goal.
        for (String block : new String[] {"iron_ore", "oak_log", "melon"}) run("place Alex " + block, "break Alex " + block, "break Alex " + block);
        for (int i = 0; i < 3; i++) assertEquals(1, progress("Alex", i));
    }

    @Test
    void silkTouch() throws IOException {
        // The silk touch break is ignored; the fortune break counts.
        assertEquals(1, after("type: mine, thing: iron", "hold Alex diamond_pickaxe silk_touch", "break Alex iron_ore",
                "hold Alex diamond_pickaxe fortune", "break Alex iron_ore"));
    }

    @Test
    void wanderingTrader() throws IOException {
        // The wandering trader trade is ignored.
        assertEquals(1, after("type: trade", "trade Alex wandering", "trade Alex"));
    }

    @Test
    void swimming() throws IOException {
        // Swum blocks are ignored.
        assertEquals(3, after("type: walk", "walk Alex 3 swim", "walk Alex 3"));
    }

    /** Walking within 4 blocks of one spot for a minute stops counting until the player leaves. */
    @Test
    void antiLoop() throws IOException {
        play("walking:\n  anti-loop:\n    minutes: 1\n    radius: 4\n", daily("m", "type: walk, target: 100"));
        // tick 1200 is one minute at 20 ticks a second. The step back of one block stays within
        // the 4-block radius, so it is not counted.
        run("walk Alex 2", "tick 1200", "walk Alex -1");
        assertEquals(2, alex());
        // Leaving the radius makes walking count again, though here progress only rises to 3.
        run("walk Alex 5");
        assertEquals(3, alex());
    }

    /** The action bar at each 10% tier crossed, the title and sound at the end, the sidebar and its countdown. */
    @Test
    void display() throws IOException {
        play("", daily("m", "type: walk, target: 20"));
        String out = run("walk Alex 5", "sidebar Alex");
        // With a target of 20, each 10% tier is 2 blocks, so 5 blocks cross the 2 and 4 marks.
        // That gives two action bars, the last at 4/20.
        assertEquals(2, out.split("\\[Alex action bar]", -1).length - 1);
        assertTrue(out.contains("[Alex action bar] Daily | Blocks walked: 4/20 (20%)"), out);
        // The sidebar shows the true 5, not the tier.
        assertTrue(out.contains("[Alex sidebar]   Blocks walked: 5/20"), out);
        // Hours are optional in the pattern, but minutes must appear.
        assertTrue(out.matches("(?s).*\\[Alex sidebar]  Daily ends in (\\d+h )?\\d+m\\R.*"), out);
        out = run("walk Alex 15");
        // The other 15 blocks bring seven more action bars, with the title and sound at 20/20.
        assertEquals(7, out.split("\\[Alex action bar]", -1).length - 1);
        assertTrue(out.contains("[Alex title] Mission complete! | Daily: 20 Blocks walked"), out);
        assertTrue(out.contains("[Alex sound] ui.toast.challenge_complete"), out);
    }
}
