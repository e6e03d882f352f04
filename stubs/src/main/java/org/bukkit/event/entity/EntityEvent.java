/* Stand-in for Bukkit: an entity event. */
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public abstract class EntityEvent extends Event {
    protected Entity entity;
    public EntityEvent(Entity what) { entity = what; }
    public Entity getEntity() { return entity; }
    public EntityType getEntityType() { return entity.getType(); }
}
