// Stand-in for the Bukkit API of a Minecraft server: a configuration read from and written to YAML (SnakeYAML).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        String text = root.isEmpty() ? "" : new Yaml(options).dump(root);
        return header == null ? text : "# " + header.replace("\n", "\n# ") + "\n" + text;
    }

    /** A missing or unreadable file gives an empty configuration. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                // Malformed YAML throws out of here; Bukkit logs it and returns an empty
                // configuration.
                if (new Yaml().load(reader) instanceof Map<?, ?> values) {
                    config.root = (Map<String, Object>) values;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return config;
    }
}
