/* Stand-in server: a player, printing what it is sent as plain text. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.*;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

/** A player of the host; never op. */
final class StandInPlayer implements Player {
    private final Host host;
    private final String name;
    private final UUID id;
    private final Entities.Tags tags = new Entities.Tags();
    private final Items.Pdc pdc = new Items.Pdc();
    final Items.Pocket inventory = new Items.Pocket();
    final Map<String, Boolean> perms = new HashMap<>();
    Location at;
    Scoreboard board;
    boolean swimming;
    private int xp;

    StandInPlayer(Host host, String name) {
        this.host = host;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public EntityType getType() { return EntityType.PLAYER; }
    @Override public Location getLocation() { return at.clone(); }
    @Override public World getWorld() { return at.getWorld(); }
    @Override public boolean isOnline() { return host.online(name) == this; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    /**
     * Always false here, where Bukkit reports the player's op status, so hasPermission always
     * passes false to the host's defaults.
     */
    @Override public boolean isOp() { return false; }
    /**
     * Always null, unlike Bukkit, which gives the player who last killed this one.
     */
    @Override public Player getKiller() { return null; }
    @Override public boolean isSwimming() { return swimming; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public void giveExp(int amount) { xp += amount; }
    @Override public int getTotalExperience() { return xp; }
    @Override public Scoreboard getScoreboard() { return board; }
    @Override public void setScoreboard(Scoreboard board) { this.board = board; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }
    @Override public boolean hasMetadata(String key) { return tags.has(key); }
    @Override public List<MetadataValue> getMetadata(String key) { return tags.get(key); }
    @Override public void setMetadata(String key, MetadataValue value) { tags.set(key, value); }
    @Override public void removeMetadata(String key, Plugin owner) { tags.remove(key, owner); }

    @Override public boolean isPermissionSet(String perm) { return perms.containsKey(perm.toLowerCase(Locale.ROOT)); }
    @Override public boolean hasPermission(String perm) {
        Boolean set = perms.get(perm.toLowerCase(Locale.ROOT));
        return set != null ? set : host.byDefault(perm, isOp());
    }

    @Override public void sendMessage(String text) { tell("", text); }
    /**
     * The fade timings in, stay and out are ignored, and the title is printed rather than shown.
     */
    @Override public void sendTitle(String title, String subtitle, int in, int stay, int out) {
        tell(" title", (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }
    /**
     * The location, volume and pitch are ignored, and only the sound's name is printed.
     */
    @Override public void playSound(Location at, String sound, float volume, float pitch) { tell(" sound", sound); }
    @Override public void playSound(Location at, Sound sound, float volume, float pitch) { tell(" sound", sound.name()); }
    @Override public Spigot spigot() {
        return new Spigot() {
            @Override public void sendMessage(BaseComponent... text) { tell("", BaseComponent.toPlainText(text)); }
            @Override public void sendMessage(ChatMessageType type, BaseComponent... text) {
                tell(type == ChatMessageType.ACTION_BAR ? " action bar" : "", BaseComponent.toPlainText(text));
            }
        };
    }

    private void tell(String kind, String text) {
        for (String line : ChatColor.stripColor(text).split("\n")) host.print("[" + name + kind + "] " + line);
    }
}
