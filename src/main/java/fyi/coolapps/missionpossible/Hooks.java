/*
 * Detects other plugins at start-up and exposes what they offer through simple checks and calls.
 * find fills in the reflected handles and flags. Every other method tests its gating field first,
 * so each integration gives false or null when its plugin is missing or its API does not match.
 * find can run again, because it resets the gating fields before looking.
 */
package fyi.coolapps.missionpossible;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/**
 * Optional integrations with other plugins, found at start-up without a compile-time dependency on
 * any of them: ProtectionStones and Essentials are reached by reflection.
 */
final class Hooks {

    private final Logger log;

    // ProtectionStones, reflected. Null means "not installed" or "installed but not how we expect".
    private MethodHandle psByAlias, psByType, psItem;
    // Mobpocalypse is recognised by the key it stamps on its mobs.
    private NamespacedKey mobpocalypseRun;
    // Essentials, reflected.
    private Object essentials;
    private Method essUser, essAfk;
    // Whether PlaceholderAPI is present and whether TAB draws its own scoreboard.
    private boolean placeholders;
    private boolean tabScoreboard;

    private boolean warnedStone;

    Hooks(Logger log) { this.log = log; }

    boolean protectionStones() { return psItem != null; }
    boolean mobpocalypse() { return mobpocalypseRun != null; }
    boolean essentials() { return essAfk != null; }
    boolean placeholders() { return placeholders; }
    boolean tabScoreboard() { return tabScoreboard; }

    void find() {
        // Only the fields that the public checks read are reset; psByAlias, psByType, essUser and
        // essentials may keep old values, but they are not used while their gating field is null.
        psItem = null; mobpocalypseRun = null; essAfk = null; placeholders = false; tabScoreboard = false;

        if (on("ProtectionStones")) {
            try {
                Class<?> api = Class.forName("dev.espi.protectionstones.ProtectionStones");
                Class<?> pb = Class.forName("dev.espi.protectionstones.PSProtectBlock");
                // A public lookup with findStatic needs public static methods with exactly these
                // signatures; any mismatch ends in the catch below.
                MethodHandles.Lookup lk = MethodHandles.publicLookup();
                psByAlias = lk.findStatic(api, "getProtectBlockFromAlias", MethodType.methodType(pb, String.class));
                psByType = lk.findStatic(api, "getBlockOptions", MethodType.methodType(pb, String.class));
                psItem = lk.findStatic(api, "createProtectBlockItem", MethodType.methodType(ItemStack.class, pb));
            } catch (Throwable t) {
                psItem = null;
                log.warning("ProtectionStones is installed but its API could not be read (" + t
                    + "); protection blocks are left out of the prizes.");
            }
        }

        Plugin mob = Bukkit.getPluginManager().getPlugin("Mobpocalypse");
        if (mob != null && mob.isEnabled())
            mobpocalypseRun = new NamespacedKey(mob, "run");

        Plugin ess = Bukkit.getPluginManager().getPlugin("Essentials");
        if (ess != null && ess.isEnabled()) {
            try {
                essUser = ess.getClass().getMethod("getUser", Player.class);
                // isAfk is looked up on the type getUser returns.
                essAfk = essUser.getReturnType().getMethod("isAfk");
                essentials = ess;
            } catch (Throwable t) {
                essAfk = null;
            }
        }

        // Only the plugin's presence is recorded; nothing is reflected from it here.
        placeholders = on("PlaceholderAPI");

        // TAB draws its own sidebar when its scoreboard is enabled.
        Plugin tab = Bukkit.getPluginManager().getPlugin("TAB");
        if (tab != null && tab.isEnabled()) {
            File cfg = new File(tab.getDataFolder(), "config.yml");
            // The tab plugin's config.yml is read directly; a missing file or a missing setting
            // both mean false.
            tabScoreboard = cfg.isFile() && YamlConfiguration.loadConfiguration(cfg)
                .getBoolean("scoreboard.enabled", false);
        }
    }

    private static boolean on(String name) {
        Plugin p = Bukkit.getPluginManager().getPlugin(name);
        return p != null && p.isEnabled();
    }

    /** Did Mobpocalypse stamp this entity. */
    boolean eventMob(Entity e) {
        if (mobpocalypseRun == null) return false;
        // Only a string value under the key counts; a value stored as another type does not, and a
        // runtime error is treated as not stamped.
        try { return e.getPersistentDataContainer().has(mobpocalypseRun, PersistentDataType.STRING); }
        catch (RuntimeException ex) { return false; }
    }

    boolean afk(Player p) {
        if (essAfk == null) return false;
        try {
            Object user = essUser.invoke(essentials, p);
            // Boolean.TRUE.equals treats a null or non-boolean result as not away.
            return user != null && Boolean.TRUE.equals(essAfk.invoke(user));
        } catch (Throwable t) { return false; }
    }

    /** A protection block by alias, or null when it is not installed or could not be made. */
    ItemStack protectionStone(String alias) {
        if (psItem == null) return null;
        try {
            Object pb = psByAlias.invokeWithArguments(alias);
            // The alias lookup is tried first, and the type lookup only when the alias gives null.
            if (pb == null) pb = psByType.invokeWithArguments(alias);
            if (pb == null) return null;
            Object item = psItem.invokeWithArguments(pb);
            return item instanceof ItemStack ? (ItemStack) item : null;
        } catch (Throwable t) {
            // warnedStone makes only the first failure per Hooks instance get logged; later
            // failures return null silently.
            if (!warnedStone) { warnedStone = true; log.warning("ProtectionStones could not make the block " + alias + " (" + t + ")."); }
            return null;
        }
    }
}
