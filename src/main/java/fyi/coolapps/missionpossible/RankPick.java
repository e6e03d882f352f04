/*
 * Chooses, from a list of configured rank names, the one whose lowercased name has the highest
 * weight in a group map. Ranks supplies that map from the player's LuckPerms inherited groups.
 */
package fyi.coolapps.missionpossible;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Choosing the right rank among the inherited groups (pure so that it can be tested). */
final class RankPick {

    private RankPick() {
    }

    /**
     * The rank among {@code ranks} whose group has the highest weight in
     * {@code groups} (group to weight), the first one on ties, or null if none matches.
     */
    static String best(List<String> ranks, Map<String, Integer> groups) {
        String best = null;
        int bestWeight = 0;
        for (String rank : ranks) {
            // Only the rank name is lowercased here, so the keys of groups must already be
            // lowercase.
            Integer weight = groups.get(rank.toLowerCase(Locale.ROOT));
            // An unweighted group (weight 0) is still a valid rank choice.
            if (weight != null && (best == null || weight > bestWeight)) {
                best = rank;
                bestWeight = weight;
            }
        }
        return best;
    }
}
