/* Stand-in for Bukkit: sounds. */
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, UI_TOAST_CHALLENGE_COMPLETE, ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING }
