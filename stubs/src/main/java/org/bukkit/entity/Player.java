/* Stand-in for Bukkit: a player. */
package org.bukkit.entity;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.scoreboard.*;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void playSound(Location location, String sound, float volume, float pitch);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void giveExp(int amount);
    int getTotalExperience();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    boolean isOp();
    Spigot spigot();
    /**
     * Abstract here, while Bukkit's Spigot methods throw UnsupportedOperationException unless
     * overridden.
     */
    abstract class Spigot {
        public abstract void sendMessage(BaseComponent... components);
        public abstract void sendMessage(ChatMessageType position, BaseComponent... components);
    }
}
