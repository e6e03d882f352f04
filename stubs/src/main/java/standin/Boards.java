/* Stand-in server: the scoreboard manager, scoreboards, objectives and scores. */
package standin;

import java.util.*;
import org.bukkit.scoreboard.*;

/** One main board plus any number of new ones. */
final class Boards implements ScoreboardManager {
    private final Board main = new Board();

    @Override public Scoreboard getMainScoreboard() { return main; }
    @Override public Scoreboard getNewScoreboard() { return new Board(); }

    /** A scoreboard holding objectives by name. */
    static final class Board implements Scoreboard {
        private final Map<String, Obj> objectives = new LinkedHashMap<>();

        /**
         * criteria is ignored here, while Bukkit uses it to decide which scores the server updates
         * by itself.
         */
        @Override public Objective registerNewObjective(String name, String criteria, String displayName) {
            if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
            Obj o = new Obj(this, name, displayName);
            objectives.put(name, o);
            return o;
        }
        @Override public Objective getObjective(String name) { return objectives.get(name); }
        @Override public Objective getObjective(DisplaySlot slot) {
            for (Obj o : objectives.values()) if (o.slot == slot) return o;
            return null;
        }
        @Override public Set<Objective> getObjectives() { return new HashSet<>(objectives.values()); }
        @Override public Set<String> getEntries() {
            Set<String> all = new HashSet<>();
            for (Obj o : objectives.values()) all.addAll(o.scores.keySet());
            return all;
        }
    }

    /** An objective with its scores per entry. */
    static final class Obj implements Objective {
        private Board board;
        private final String name, display;
        private DisplaySlot slot;
        final Map<String, Integer> scores = new LinkedHashMap<>();

        Obj(Board board, String name, String display) { this.board = board; this.name = name; this.display = display; }

        @Override public String getName() { return name; }
        @Override public String getDisplayName() { return display; }
        @Override public Scoreboard getScoreboard() { return board; }
        @Override public DisplaySlot getDisplaySlot() { return slot; }
        @Override public void setDisplaySlot(DisplaySlot slot) {
            for (Obj o : board.objectives.values()) if (o.slot == slot) o.slot = null;
            this.slot = slot;
        }
        /**
         * Later calls are not checked: getScoreboard gives null and getScore still answers, where
         * Bukkit throws IllegalStateException for an unregistered objective.
         */
        @Override public void unregister() { board.objectives.remove(name); board = null; }
        @Override public Score getScore(String entry) {
            return new Score() {
                @Override public String getEntry() { return entry; }
                @Override public int getScore() { return scores.getOrDefault(entry, 0); }
                @Override public void setScore(int score) { scores.put(entry, score); }
            };
        }
    }
}
