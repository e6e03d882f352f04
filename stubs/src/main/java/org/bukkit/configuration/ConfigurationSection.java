/* Stand-in for Bukkit: a configuration section (typed getters with Bukkit's rules, as defaults). */
package org.bukkit.configuration;

import java.util.*;
import java.util.function.*;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    Object get(String path, Object def);
    void set(String path, Object value);
    ConfigurationSection createSection(String path);
    default Object get(String path) { return get(path, null); }
    /**
     * Bukkit sections can fall back on a defaults section for get, contains and isSet; this stub
     * has none, so both simply test the stored value for null.
     */
    default boolean contains(String path) { return get(path) != null; }
    default boolean isSet(String path) { return get(path) != null; }
    default String getString(String path) { return getString(path, null); }
    default String getString(String path, String def) { Object v = get(path, def); return v != null ? v.toString() : def; }
    default int getInt(String path) { return getInt(path, 0); }
    default int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    default long getLong(String path) { return getLong(path, 0); }
    default long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    default double getDouble(String path) { return getDouble(path, 0); }
    default double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
    default boolean getBoolean(String path) { return getBoolean(path, false); }
    default boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
    default List<?> getList(String path) { return getList(path, null); }
    default List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }
    default boolean isList(String path) { return get(path) instanceof List; }
    default boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }
    default ConfigurationSection getConfigurationSection(String path) { return get(path) instanceof ConfigurationSection s ? s : null; }
    default List<String> getStringList(String path) { return each(path, o -> o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character ? String.valueOf(o) : null); }
    default List<Integer> getIntegerList(String path) { return each(path, o -> o instanceof Number n ? n.intValue() : o instanceof Character c ? (int) c : Integer.valueOf((String) o)); }
    default List<Long> getLongList(String path) { return each(path, o -> o instanceof Number n ? n.longValue() : o instanceof Character c ? (long) c : Long.valueOf((String) o)); }
    default List<Map<?, ?>> getMapList(String path) { return each(path, o -> o instanceof Map<?, ?> m ? m : null); }
    private <T> List<T> each(String path, Function<Object, T> convert) { List<T> out = new ArrayList<>(); for (Object o : getList(path, List.of())) try { T t = convert.apply(o); if (t != null) out.add(t); } catch (RuntimeException ignored) { } return out; }
}
