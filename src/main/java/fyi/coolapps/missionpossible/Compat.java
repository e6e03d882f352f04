/*
 * Static helpers that adapt to the running server: colour-code translation with hex support, sound
 * playback by name, biome naming and hiding sidebar numbers. Each reflective helper looks its
 * method up once and caches it in a static field behind a flag. On any failure it returns a
 * plainer result instead of throwing.
 */
package fyi.coolapps.missionpossible;

import java.lang.reflect.Method;
import java.util.Locale;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Objective;

/**
 * Reflection for methods that do not exist on every server version. Anything that fails here fails
 * quietly and falls back to a plainer result.
 */
final class Compat {

    private Compat() {}

    /* ===== Colour ===== */

    /**
     * Translate {@code &} colour codes, including hex colours written as {@code &#rrggbb}, which are
     * turned into the {@code §x§r§r§g§g§b§b} form first.
     */
    static String color(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // All eight characters, the ampersand, the hash and six hex digits, must fit, so i + 7
            // has to be a valid index. For example "&#FFaa00" becomes §x§f§f§a§a§0§0.
            if (c == '&' && i + 7 < s.length() && s.charAt(i + 1) == '#' && hex(s, i + 2)) {
                out.append('§').append('x');
                for (int k = 0; k < 6; k++) out.append('§').append(Character.toLowerCase(s.charAt(i + 2 + k)));
                // Together with the loop's own increment, this skips all eight consumed
                // characters.
                i += 7;
            } else {
                out.append(c);
            }
        }
        // Runs after the hex pass, so the & codes that are left become section-sign codes.
        return ChatColor.translateAlternateColorCodes('&', out.toString());
    }

    private static boolean hex(String s, int from) {
        for (int k = 0; k < 6; k++) if (Character.digit(s.charAt(from + k), 16) < 0) return false;
        return true;
    }

    /** A coloured label: text that starts with its own colour code keeps it, anything else takes the base colour. */
    static String label(String s, ChatColor base) {
        String out = color(s);
        // Checked after translation, so a label written as "&cText" also keeps its own colour.
        return out.startsWith(String.valueOf('§')) ? out : base + out;
    }

    /* ===== Sound ===== */

    /**
     * Play a sound by its config name: a name with a dot or colon is played as a sound key, anything
     * else is looked up as a {@link Sound} constant. Unknown sounds are silently skipped.
     */
    static void play(Player p, String sound) {
        if (sound == null || sound.trim().isEmpty()) return;
        String s = sound.trim();
        try {
            // Keys are lower-cased before playing, and constant names are upper-cased, so
            // "entity_player_levelup" finds the same constant as its upper-case form.
            if (s.indexOf('.') >= 0 || s.indexOf(':') >= 0) {
                p.playSound(p.getLocation(), s.toLowerCase(Locale.ROOT), 1f, 1f);
            } else {
                Object constant = Sound.class.getField(s.toUpperCase(Locale.ROOT)).get(null);
                // Any failure here, including a missing field or a failed cast, is swallowed, so
                // an unknown name plays nothing.
                p.playSound(p.getLocation(), (Sound) constant, 1f, 1f);
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
    }

    /* ===== Biome ===== */

    /** The biome's key where the biome has one, otherwise its lower-cased name. */
    private static Method biomeKey;
    private static boolean biomeLooked;

    static String biome(Block block) {
        Object biome = block.getBiome();
        if (!biomeLooked) {
            biomeLooked = true;
            // The method is taken from the first biome's runtime class; if a later biome has
            // another class, the invoke throws and that call falls back to the name.
            try { biomeKey = biome.getClass().getMethod("getKey"); }
            catch (NoSuchMethodException ignored) { biomeKey = null; }
        }
        if (biomeKey != null) {
            try { return String.valueOf(biomeKey.invoke(biome)); } catch (ReflectiveOperationException | RuntimeException ignored) {}
        }
        // For example a PLAINS constant gives "plains".
        return String.valueOf(biome).toLowerCase(Locale.ROOT);
    }

    /* ===== Scoreboard numbers ===== */

    /**
     * Hide the score numbers a sidebar otherwise draws, using Paper's blank number format when it is
     * available. Without it the sidebar is left as it is.
     */
    private static Method numberFormat;
    private static Method blank;
    private static boolean formatLooked;

    static void hideNumbers(Objective obj) {
        if (!formatLooked) {
            formatLooked = true;
            try {
                Class<?> format = Class.forName("io.papermc.paper.scoreboard.numbers.NumberFormat");
                // Both methods must be found; if either is missing, numberFormat stays null and
                // every later call returns at once.
                blank = format.getMethod("blank");
                numberFormat = Objective.class.getMethod("numberFormat", format);
            } catch (ReflectiveOperationException | RuntimeException ignored) { numberFormat = null; }
        }
        if (numberFormat == null) return;
        try {
            // A failure here also clears numberFormat, so a format that fails is tried only once.
            numberFormat.invoke(obj, blank.invoke(null));
        } catch (ReflectiveOperationException | RuntimeException ignored) { numberFormat = null; }
    }
}
