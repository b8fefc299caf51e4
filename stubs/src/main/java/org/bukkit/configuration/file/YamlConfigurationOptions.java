// Stand-in for the Bukkit API of a Minecraft server: options of a YAML configuration.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {

    private final FileConfiguration config;

    YamlConfigurationOptions(FileConfiguration config) {
        this.config = config;
    }

    /** Written as comment lines at the top of the saved file. */
    public YamlConfigurationOptions header(String header) {
        config.header = header;
        return this;
    }

    /** True copies each default whose path is not set into the configuration. */
    public YamlConfigurationOptions copyDefaults(boolean value) {
        // Bukkit stores the flag; this copies at once.
        if (value) {
            config.defaults.forEach((path, def) -> {
                if (!config.isSet(path)) {
                    config.set(path, def);
                }
            });
        }
        return this;
    }
}
