// Stand-in for the PlaceholderAPI API (me.clip.placeholderapi.expansion.PlaceholderExpansion), written from this project's callers.
package me.clip.placeholderapi.expansion;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    private static final List<PlaceholderExpansion> REGISTERED = new CopyOnWriteArrayList<>();

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() {
        return false;
    }

    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /**
     * Always returns true here, whereas PlaceholderAPI can refuse a registration and return false.
     */
    public boolean register() {
        REGISTERED.removeIf(e -> e.getIdentifier().equalsIgnoreCase(getIdentifier()));
        REGISTERED.add(this);
        return true;
    }

    public static List<PlaceholderExpansion> getRegistered() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
