/* Stand-in for Bukkit: chat colour codes. */
package org.bukkit;

import java.util.regex.*;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');
    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)\u00A7[0-9A-FK-ORX]");
    private final char code;
    ChatColor(char code) { this.code = code; }
    public char getChar() { return code; }
    public net.md_5.bungee.api.ChatColor asBungee() { return net.md_5.bungee.api.ChatColor.getByChar(code); }
    public String toString() { return "\u00A7" + code; }
    public static ChatColor getByChar(char code) { for (ChatColor c : values()) if (c.code == code) return c; return null; }
    public static String stripColor(String input) { return input == null ? null : STRIP.matcher(input).replaceAll(""); }
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] b = text.toCharArray();
        for (int i = 0; i < b.length - 1; i++) if (b[i] == altColorChar && "0123456789abcdefklmnorx".indexOf(Character.toLowerCase(b[i + 1])) >= 0) { b[i] = COLOR_CHAR; b[i + 1] = Character.toLowerCase(b[i + 1]); }
        return new String(b);
    }
}
