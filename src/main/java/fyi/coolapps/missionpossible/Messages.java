/*
 * The texts players read, from messages_en.yml or messages_es.yml inside the jar. raw fills the
 * {name} placeholders and translates the & colour codes; line puts the chat prefix in front.
 */
package fyi.coolapps.missionpossible;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/** The message file of one language. */
final class Messages {

    private final YamlConfiguration texts;

    /** Reads messages_<language>.yml from the plug-in's jar; a missing file leaves every key unset. */
    Messages(JavaPlugin plugin, String language) {
        YamlConfiguration yml = new YamlConfiguration();
        InputStream in = plugin.getResource("messages_" + language + ".yml");
        if (in != null) {
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                yml = YamlConfiguration.loadConfiguration(r);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not read messages_" + language + ".yml: " + e.getMessage());
            }
        }
        texts = yml;
    }

    /** Whether the file has this key. */
    boolean has(String key) {
        return texts.getString(key) != null;
    }

    /** The key's text, coloured, with each {name} of the name-value pairs replaced; the key itself when missing. */
    String raw(String key, Object... pairs) {
        String text = texts.getString(key);
        if (text == null) return key;
        // Colours first, so values are put in as they are.
        text = Compat.color(text);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        }
        return text;
    }

    /** A chat line: the prefix, then the text. */
    String line(String key, Object... pairs) {
        return raw("prefix") + raw(key, pairs);
    }
}
