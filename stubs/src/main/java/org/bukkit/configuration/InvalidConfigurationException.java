// Stand-in for the Bukkit API (org.bukkit.configuration.InvalidConfigurationException), written from this project's callers.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }
}
