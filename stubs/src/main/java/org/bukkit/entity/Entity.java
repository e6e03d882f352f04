/* Stand-in for Bukkit: an entity. */
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.metadata.*;
import org.bukkit.persistence.*;

public interface Entity extends Metadatable, PersistentDataHolder {
    EntityType getType();
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    String getName();
}
