/* Stand-in for Bukkit: persistent data types. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = of(String.class);
    PersistentDataType<Integer, Integer> INTEGER = of(Integer.class);
    Class<P> getPrimitiveType();
    Class<C> getComplexType();
    /**
     * Lacks Bukkit's toPrimitive and fromPrimitive conversions.
     */
    private static <T> PersistentDataType<T, T> of(Class<T> t) { return new PersistentDataType<>() { public Class<T> getPrimitiveType() { return t; } public Class<T> getComplexType() { return t; } }; }
}
