/* Stand-in for Bukkit: a fixed metadata value. */
package org.bukkit.metadata;

import org.bukkit.plugin.*;

public class FixedMetadataValue implements MetadataValue {
    private Plugin plugin;
    private Object value;
    public FixedMetadataValue(Plugin plugin, Object value) { this.plugin = plugin; this.value = value; }
    public Object value() { return value; }
    public String asString() { return value == null ? "" : value.toString(); }
    public Plugin getOwningPlugin() { return plugin; }
    public boolean asBoolean() { return value instanceof Boolean b ? b : value instanceof Number n ? n.intValue() != 0 : value instanceof String s ? Boolean.parseBoolean(s) : value != null; }
}
