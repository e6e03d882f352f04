/* Stand-in for Bukkit: plugin.yml. */
package org.bukkit.plugin;

import java.io.*;
import java.util.*;
import org.yaml.snakeyaml.*;
import org.yaml.snakeyaml.constructor.*;

public final class PluginDescriptionFile {
    private String name, version, main;
    private List<String> softDepend = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) { name = pluginName; version = pluginVersion; main = mainClass; }
    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> m = new Yaml(new SafeConstructor(new LoaderOptions())).load(stream);
        // A missing name, version or main throws NullPointerException here; Bukkit throws
        // InvalidDescriptionException and also checks the name.
        name = m.get("name").toString();
        version = m.get("version").toString();
        main = m.get("main").toString();
        if (m.get("softdepend") instanceof List<?> l) l.forEach(o -> softDepend.add(String.valueOf(o)));
        if (m.get("commands") instanceof Map<?, ?> c) c.forEach((k, v) -> commands.put(String.valueOf(k), v instanceof Map ? (Map<String, Object>) v : Map.of()));
    }
    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public List<String> getSoftDepend() { return softDepend; }
    public Map<String, Map<String, Object>> getCommands() { return commands; }
}
