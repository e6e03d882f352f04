/* Stand-in for Bukkit: a metadata value. */
package org.bukkit.metadata;

import org.bukkit.plugin.*;

public interface MetadataValue {
    Object value();
    boolean asBoolean();
    String asString();
    Plugin getOwningPlugin();
}
