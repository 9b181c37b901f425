/* Stand-in for the game server's API, written from this plugin's calls; not the real server. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read with SnakeYAML; a missing or empty file reads as an empty configuration. */
public class FileConfiguration extends ConfigurationSection {

    private FileConfiguration(Map<?, ?> values) { super(values); }

    public static FileConfiguration load(File file) {
        if (!file.exists()) return new FileConfiguration(new LinkedHashMap<>());
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Object root = new Yaml().load(in);
            return new FileConfiguration(root instanceof Map<?, ?> m ? m : new LinkedHashMap<>());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
