/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plugin's plugin.yml: name, version, main class, commands and permissions. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) { yaml = new Yaml().load(in); }

    public String getName() { return String.valueOf(yaml.get("name")); }

    public String getVersion() { return String.valueOf(yaml.get("version")); }

    public String getMain() { return String.valueOf(yaml.get("main")); }

    /** Each command by name, with its keys such as usage. */
    public Map<String, Map<String, Object>> getCommands() { return section("commands"); }

    /** Each permission node, with its keys such as default. */
    public Map<String, Map<String, Object>> getPermissions() { return section("permissions"); }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Object v = yaml.get(key);
        return v instanceof Map ? (Map<String, Map<String, Object>>) v : Collections.emptyMap();
    }
}
