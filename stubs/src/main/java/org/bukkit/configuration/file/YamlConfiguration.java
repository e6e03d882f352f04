/* Stand-in for Bukkit: YAML configuration; maps with "==" hold serializable objects. */
package org.bukkit.configuration.file;

import java.io.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.configuration.*;
import org.bukkit.configuration.serialization.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.*;

public class YamlConfiguration extends FileConfiguration {
    public String saveToString() { DumperOptions o = new DumperOptions(); o.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK); String s = new Yaml(o).dump(plain(this)); return s.equals("{}\n") ? "" : s; }
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object root;
        try { root = objects(new Yaml(new SafeConstructor(new LoaderOptions())).load(contents)); } catch (ReflectiveOperationException | RuntimeException e) { throw new InvalidConfigurationException(e); }
        if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        if (root != null) ((Map<?, ?>) root).forEach((k, v) -> set(String.valueOf(k), v));
    }
    private static Object plain(Object o) {
        Map<Object, Object> m = new LinkedHashMap<>();
        if (o instanceof Collection<?> c) return c.stream().map(YamlConfiguration::plain).toList();
        if (o instanceof ConfigurationSection s) for (String k : s.getKeys(false)) m.put(k, plain(s.get(k)));
        else if (o instanceof Map<?, ?> x) x.forEach((k, v) -> m.put(k, plain(v)));
        else if (!(o instanceof ConfigurationSerializable s)) return o;
        else { m.put("==", o.getClass().getName()); s.serialize().forEach((k, v) -> m.put(k, plain(v))); }
        return m;
    }
    private static Object objects(Object o) throws ReflectiveOperationException {
        if (o instanceof List<?> l) { List<Object> out = new ArrayList<>(); for (Object x : l) out.add(objects(x)); return out; }
        if (!(o instanceof Map<?, ?> x)) return o;
        Map<Object, Object> m = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : x.entrySet()) m.put(e.getKey(), objects(e.getValue()));
        // Only a static deserialize(Map) on the class named by "==" is tried; Bukkit also resolves
        // registered aliases and tries valueOf(Map) or a Map constructor.
        return m.containsKey("==") ? Class.forName(String.valueOf(m.get("=="))).getMethod("deserialize", Map.class).invoke(null, m) : m;
    }
    public static YamlConfiguration loadConfiguration(File file) { return load(file, file); }
    public static YamlConfiguration loadConfiguration(Reader reader) { return load(reader, "stream"); }
    private static YamlConfiguration load(Object from, Object name) {
        YamlConfiguration c = new YamlConfiguration();
        // Logs a warning with only the message; Bukkit logs at SEVERE with the exception attached.
        try { if (from instanceof File f) c.load(f); else c.load((Reader) from); } catch (FileNotFoundException ignored) { } catch (IOException | InvalidConfigurationException e) {
            (Bukkit.getServer() == null ? Logger.getLogger("") : Bukkit.getLogger()).warning("Cannot load " + name + ": " + e.getMessage());
        }
        return c;
    }
}
