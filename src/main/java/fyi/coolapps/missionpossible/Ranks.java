/*
 * Maps a player to one value of a rank-keyed map, using LuckPerms groups when its service is
 * reachable and permissions otherwise. hook must run first: it finds the LuckPerms service by
 * class name, loads the API types through that service's class loader, and caches the Method
 * handles. pick invokes those handles to collect the player's inherited groups and weights, then
 * passes them to RankPick. It falls back to permission checks when LuckPerms is absent, the user
 * is not loaded, or any call fails.
 */
package fyi.coolapps.missionpossible;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Resolves the player's rank. LuckPerms is read by reflection, without a mandatory
 * dependency: no API class is referenced, everything is Method.invoke on methods
 * looked up through the service's class loader. When LuckPerms is missing or
 * cannot be read, ranks go by the permission missions.rank.&lt;rank&gt;.
 */
final class Ranks {

    private final Logger log;

    private Object luckPerms; // net.luckperms.api.LuckPerms, obtained from Bukkit's ServicesManager
    /**
     * Filled by hook and used only while luckPerms is non-null.
     */
    private Method getUserManager;
    private Method getUser;
    private Method getQueryOptions;
    private Method getInheritedGroups;
    private Method groupName;
    private Method groupWeight;

    /**
     * Limits the group-read warning in pick to once per hook.
     */
    private boolean warned;

    Ranks(Logger log) {
        this.log = log;
    }

    /** Locates LuckPerms through Bukkit's ServicesManager. */
    boolean hook() {
        // Clearing the previous state means a failed re-hook reports false and re-enables the
        // warning.
        luckPerms = null;
        warned = false;
        try {
            for (Class<?> service : Bukkit.getServicesManager().getKnownServices()) {
                // Matching by class name avoids referencing the API type directly.
                if (!"net.luckperms.api.LuckPerms".equals(service.getName())) {
                    continue;
                }
                RegisteredServiceProvider<?> registration = Bukkit.getServicesManager().getRegistration(service);
                if (registration == null) {
                    return false;
                }
                ClassLoader loader = service.getClassLoader();
                // Loaded with initialize set to false from the service's own loader, since this
                // plugin's loader need not see these classes.
                Class<?> userManager = Class.forName("net.luckperms.api.model.user.UserManager", false, loader);
                Class<?> user = Class.forName("net.luckperms.api.model.user.User", false, loader);
                Class<?> queryOptions = Class.forName("net.luckperms.api.query.QueryOptions", false, loader);
                Class<?> group = Class.forName("net.luckperms.api.model.group.Group", false, loader);

                getUserManager = service.getMethod("getUserManager");
                getUser = userManager.getMethod("getUser", UUID.class);
                getQueryOptions = user.getMethod("getQueryOptions");
                getInheritedGroups = user.getMethod("getInheritedGroups", queryOptions);
                groupName = group.getMethod("getName");
                groupWeight = group.getMethod("getWeight");

                luckPerms = registration.getProvider();
                // Only the first matching service is considered.
                return luckPerms != null;
            }
            return false;
        } catch (Throwable t) {
            // Throwable also covers linkage errors from missing classes or changed method
            // signatures; any of them drops the hook.
            luckPerms = null;
            log.warning("LuckPerms is installed but its API could not be read (" + t
                    + "); ranks go by the permission missions.rank.<rank>.");
            return false;
        }
    }

    boolean hooked() {
        return luckPerms != null;
    }

    /**
     * The value of the player's rank among {@code ranks}. With LuckPerms, the rank
     * whose group among the player's inherited groups weighs the most (group names
     * compared lowercase, first key on ties); otherwise, or when reading LuckPerms
     * fails, the first rank whose permission missions.rank.&lt;rank&gt; the player
     * has explicitly set. Null when it matches none.
     */
    <T> T pick(Player player, Map<String, T> ranks) {
        // An empty map returns null without touching LuckPerms.
        if (ranks.isEmpty()) {
            return null;
        }
        if (luckPerms != null) {
            try {
                Object user = getUser.invoke(getUserManager.invoke(luckPerms), player.getUniqueId());
                // A user that is not loaded falls through to the permission check.
                if (user != null) {
                    Map<String, Integer> groups = new HashMap<>();
                    @SuppressWarnings("unchecked")
                    Collection<Object> inherited = (Collection<Object>) getInheritedGroups.invoke(user, getQueryOptions.invoke(user));
                    for (Object group : inherited) {
                        Object weight = groupWeight.invoke(group);
                        // getWeight yields an OptionalInt; an absent or unexpected value counts as
                        // weight 0.
                        int w = weight instanceof OptionalInt o && o.isPresent() ? o.getAsInt() : 0;
                        // Group names are lowercased to match RankPick's lowercase lookup.
                        groups.put(String.valueOf(groupName.invoke(group)).toLowerCase(Locale.ROOT), w);
                    }
                    // RankPick returns one of the map's own keys, so this get finds it.
                    String rank = RankPick.best(new ArrayList<>(ranks.keySet()), groups);
                    return rank == null ? null : ranks.get(rank);
                }
            } catch (Throwable t) {
                if (!warned) {
                    warned = true;
                    log.warning("Could not read a player's LuckPerms groups (" + t
                            + "); using the permission missions.rank.<rank> meanwhile.");
                }
            }
        }
        // Without LuckPerms (or when it fails), ranks go by permission.
        for (Map.Entry<String, T> rank : ranks.entrySet()) {
            String permission = "missions.rank." + rank.getKey();
            // isPermissionSet requires the node to be set explicitly, so a permission granted only
            // by default does not count. The first match in the map's iteration order wins.
            if (player.isPermissionSet(permission) && player.hasPermission(permission)) {
                return rank.getValue();
            }
        }
        return null;
    }
}
