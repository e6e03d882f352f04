/* Stand-in for Bukkit: a metadata holder. */
package org.bukkit.metadata;

import java.util.*;
import org.bukkit.plugin.*;

public interface Metadatable {
    void setMetadata(String key, MetadataValue value);
    List<MetadataValue> getMetadata(String key);
    boolean hasMetadata(String key);
    void removeMetadata(String key, Plugin plugin);
}
