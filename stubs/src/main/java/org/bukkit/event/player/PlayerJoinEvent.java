/* Stand-in for Bukkit: a join. */
package org.bukkit.event.player;

import org.bukkit.entity.*;

public class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(Player playerJoined, String joinMessage) { super(playerJoined); }
}
