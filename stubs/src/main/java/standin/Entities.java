/* Stand-in server: non-player entities as proxies over their entity interface, and entity metadata. */
package standin;

import java.lang.reflect.*;
import java.util.*;
import org.bukkit.Location;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/** A mob, item, arrow, hook or villager: one handler answers every entity interface. */
final class Entities implements InvocationHandler {
    private final EntityType type;
    private final String name;
    private final UUID id = UUID.randomUUID();
    private final Location at;
    private final Player owner;
    private final ItemStack item;
    private final Tags tags = new Tags();
    private final Items.Pdc pdc = new Items.Pdc();
    Player killer;

    private Entities(EntityType type, String name, Location at, Player owner, ItemStack item) {
        this.type = type; this.name = name; this.at = at.clone(); this.owner = owner; this.item = item;
    }

    static Entity make(EntityType type, String name, Location at, Player owner, ItemStack item) {
        Class<?> c = type.getEntityClass();
        return (Entity) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, new Entities(type, name, at, owner, item));
    }

    static Entities of(Entity e) { return (Entities) Proxy.getInvocationHandler(e); }

    @Override public Object invoke(Object self, Method m, Object[] a) {
        return switch (m.getName()) {
            case "getType" -> type;
            case "getUniqueId" -> id;
            case "getName" -> name;
            // The location stays as given at creation, since nothing here moves the entity.
            case "getLocation" -> at.clone();
            case "getWorld" -> at.getWorld();
            case "getPersistentDataContainer" -> pdc;
            case "getKiller" -> killer;
            // Fixed false, where a real entity reports whether it swims.
            case "isSwimming" -> false;
            case "getOwner", "getShooter" -> owner;
            case "getItemStack" -> item;
            case "hasMetadata" -> tags.has((String) a[0]);
            case "getMetadata" -> tags.get((String) a[0]);
            case "setMetadata" -> { tags.set((String) a[0], (MetadataValue) a[1]); yield null; }
            case "removeMetadata" -> { tags.remove((String) a[0], (Plugin) a[1]); yield null; }
            case "equals" -> self == a[0];
            case "hashCode" -> id.hashCode();
            case "toString" -> type + "{" + name + "}";
            // Any other method throws, where a real entity would answer it.
            default -> throw new UnsupportedOperationException(type + " does not answer " + m.getName() + " here");
        };
    }

    /** Metadata values per key, one per owning plug-in. */
    static final class Tags {
        private final Map<String, List<MetadataValue>> map = new HashMap<>();

        boolean has(String key) { return map.containsKey(key); }
        List<MetadataValue> get(String key) { return new ArrayList<>(map.getOrDefault(key, List.of())); }
        void set(String key, MetadataValue v) {
            List<MetadataValue> list = map.computeIfAbsent(key, k -> new ArrayList<>());
            list.removeIf(o -> o.getOwningPlugin() == v.getOwningPlugin());
            list.add(v);
        }
        void remove(String key, Plugin owner) {
            List<MetadataValue> list = map.get(key);
            if (list != null && list.removeIf(o -> o.getOwningPlugin() == owner) && list.isEmpty()) map.remove(key);
        }
    }
}
