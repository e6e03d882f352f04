/* Stand-in for Bukkit: a section in memory, with Bukkit's path rules. */
package org.bukkit.configuration;

import java.util.*;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    public Set<String> getKeys(boolean deep) { Set<String> out = new LinkedHashSet<>(); keys(out, "", deep); return out; }
    private void keys(Set<String> out, String pre, boolean deep) { map.forEach((k, v) -> { out.add(pre + k); if (deep && v instanceof MemorySection s) s.keys(out, pre + k + ".", true); }); }
    private ConfigurationSection parent(String path, boolean create) { int i = path.lastIndexOf('.'); ConfigurationSection s = i < 0 ? this : getConfigurationSection(path.substring(0, i)); return s == null && create ? createSection(path.substring(0, i)) : s; }
    private static String last(String path) { return path.substring(path.lastIndexOf('.') + 1); }
    public Object get(String path, Object def) { ConfigurationSection s = parent(path, false); Object v = path.isEmpty() ? this : s == this ? map.get(path) : s == null ? null : s.get(last(path)); return v == null ? def : v; }
    /**
     * A Map value becomes a nested section here; Bukkit's MemorySection stores it as a plain Map
     * until the file is saved and reloaded.
     */
    public void set(String path, Object value) {
        ConfigurationSection s = parent(path, value != null);
        if (s == null) return;
        if (s != this) s.set(last(path), value);
        else if (value instanceof Map<?, ?> m) { ConfigurationSection c = createSection(path); m.forEach((k, v) -> c.set(String.valueOf(k), v)); }
        else if (value == null) map.remove(path);
        else map.put(path, value);
    }
    public ConfigurationSection createSection(String path) { ConfigurationSection s = parent(path, true); if (s != this) return s.createSection(last(path)); MemorySection c = new MemorySection(); map.put(path, c); return c; }
}
