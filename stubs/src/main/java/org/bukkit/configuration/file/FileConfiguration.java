/* Stand-in for Bukkit: a file configuration. */
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.file.*;
import org.bukkit.configuration.*;

public abstract class FileConfiguration extends MemorySection {
    public abstract String saveToString();
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
    public void save(File file) throws IOException { file.getAbsoluteFile().getParentFile().mkdirs(); Files.writeString(file.toPath(), saveToString()); }
    public void load(File file) throws IOException, InvalidConfigurationException { load(new InputStreamReader(new FileInputStream(file), "UTF-8")); }
    /**
     * Passes the text on as read, whereas Bukkit rejoins it line by line with \n endings.
     */
    public void load(Reader reader) throws IOException, InvalidConfigurationException { StringWriter text = new StringWriter(); try (reader) { reader.transferTo(text); } loadFromString(text.toString()); }
}
