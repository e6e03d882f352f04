/* Stand-in server: the stand-in plug-ins PlaceholderAPI, LuckPerms, Essentials, TAB and Mobpocalypse. */
package standin;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.UserManager;
import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.*;

/** The stand-in plug-ins the console's install verb adds. */
public final class Plugins {
    private Plugins() {}

    static Base make(String name, Host host) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "placeholderapi" -> new Papi(host);
            case "luckperms" -> new Perms(host);
            case "essentials" -> new Ess(host);
            case "tab" -> new Tab(host);
            case "mobpocalypse" -> new Base("Mobpocalypse", host);
            default -> throw new IllegalStateException("No stand-in plug-in " + name);
        };
    }

    /** A plug-in with a name, a data folder and a logger. */
    public static class Base implements Plugin {
        private final String name;
        private final File folder;
        private final Logger log;
        boolean enabled, option = true;

        Base(String name, Host host) { this.name = name; this.folder = new File(host.plugins, name); this.log = host.logger(name); }

        @Override public String getName() { return name; }
        @Override public File getDataFolder() { return folder; }
        @Override public boolean isEnabled() { return enabled; }
        @Override public Logger getLogger() { return log; }
        @Override public Server getServer() { return Bukkit.getServer(); }
        @Override public void onEnable() {}
        @Override public void onDisable() {}
        @Override public PluginDescriptionFile getDescription() { return new PluginDescriptionFile(name, "1.0", getClass().getName()); }
    }

    /** PlaceholderAPI: holds the registered expansions by identifier. */
    public static final class Papi extends Base {
        private final Map<String, PlaceholderExpansion> expansions = new LinkedHashMap<>();

        Papi(Host host) { super("PlaceholderAPI", host); }

        /** Registers (or replaces) an expansion. */
        public boolean add(PlaceholderExpansion e) { expansions.put(e.getIdentifier().toLowerCase(Locale.ROOT), e); return true; }
        /** The expansion of that identifier, or null. */
        public PlaceholderExpansion expansion(String id) { return expansions.get(id.toLowerCase(Locale.ROOT)); }
    }

    /** LuckPerms: serves an API proxy; a player is known once the group verb gave them a group. */
    static final class Perms extends Base {
        final Map<UUID, Map<String, Integer>> groups = new HashMap<>();

        Perms(Host host) { super("LuckPerms", host); }

        @Override public void onEnable() {
            Bukkit.getServicesManager().register(LuckPerms.class, (LuckPerms) api(LuckPerms.class, null), this, ServicePriority.Normal);
        }

        private Object api(Class<?> type, Object subject) {
            // Any method of the LuckPerms API, user manager, user or group not matched below
            // throws UnsupportedOperationException in this stub, where the real API implements
            // them.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> switch (m.getName()) {
                case "getUserManager" -> api(UserManager.class, null);
                case "getUser" -> a[0] instanceof UUID u && groups.containsKey(u) ? api(net.luckperms.api.model.user.User.class, u) : null;
                // Gives null here, where LuckPerms returns the user's query options.
                case "getQueryOptions" -> null;
                case "getInheritedGroups" -> groups.get(subject).entrySet().stream().map(g -> api(Group.class, g)).toList();
                case "getName" -> ((Map.Entry<?, ?>) subject).getKey();
                case "getWeight" -> OptionalInt.of((Integer) ((Map.Entry<?, ?>) subject).getValue());
                case "equals" -> self == a[0];
                case "hashCode" -> System.identityHashCode(self);
                case "toString" -> type.getSimpleName() + (subject == null ? "" : "{" + subject + "}");
                default -> throw new UnsupportedOperationException(m.getName());
            });
        }
    }

    /** Essentials: users that may be away. */
    public static final class Ess extends Base {
        private final Map<UUID, User> users = new HashMap<>();

        Ess(Host host) { super("Essentials", host); }

        /** The player's user. */
        public User getUser(Player player) { return users.computeIfAbsent(player.getUniqueId(), k -> new User()); }

        /** An Essentials user. */
        public static final class User {
            boolean afk;
            public boolean isAfk() { return afk; }
        }
    }

    /** TAB: writes its config.yml with the scoreboard on or off. */
    static final class Tab extends Base {
        Tab(Host host) { super("TAB", host); }

        @Override public void onEnable() {
            try {
                Files.createDirectories(getDataFolder().toPath());
                // Writes only the scoreboard enabled key, taken from option, over any existing
                // file on each enable, whereas TAB's own config.yml holds many more settings.
                Files.writeString(new File(getDataFolder(), "config.yml").toPath(), "scoreboard:\n  enabled: " + option + "\n");
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }
}
