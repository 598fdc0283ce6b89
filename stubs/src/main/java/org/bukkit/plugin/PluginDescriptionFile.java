// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile), written from this project's callers.
package org.bukkit.plugin;

/**
 * Holds only a name, a version and a main class, while Bukkit's class also carries descriptions,
 * authors and dependencies.
 */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }
}
