/*
 * Which worlds the missions count in: every world except the listed ones, or only the listed ones.
 */
package fyi.coolapps.missionpossible;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.World;

/** The worlds setting. */
final class WorldRule {

    /** How the list is read. */
    enum Mode { EXCEPT, ONLY }

    private final Mode mode;
    private final List<String> worlds;

    WorldRule(Mode mode, List<String> worlds) {
        this.mode = mode;
        this.worlds = new ArrayList<>(worlds);
    }

    /** "except" or "only" in any case; null for any other word. */
    static Mode mode(String word) {
        String w = word == null ? "" : word.trim();
        return w.equalsIgnoreCase("except") ? Mode.EXCEPT : w.equalsIgnoreCase("only") ? Mode.ONLY : null;
    }

    /** Whether missions count in this world; names are compared ignoring case. */
    boolean allows(World world) {
        boolean listed = false;
        for (String name : worlds) listed |= name.equalsIgnoreCase(world.getName());
        return listed == (mode == Mode.ONLY);
    }
}
