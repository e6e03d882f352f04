/* Stand-in for Bukkit: a storable object. */
package org.bukkit.configuration.serialization;

import java.util.*;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
