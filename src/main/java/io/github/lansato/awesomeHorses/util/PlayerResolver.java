package io.github.lansato.awesomeHorses.util;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.profile.PlayerProfile;
import org.jetbrains.annotations.NotNull;

/**
 * Turns a typed player name into the player's UUID and correctly cased name. Blocks for up to five
 * seconds on a profile look-up, so it is called off the main thread.
 */
public final class PlayerResolver {

    /** Minecraft names: 3 to 16 letters, digits or underscores. */
    private static final Pattern VALID_NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");

    private final Logger logger;

    public PlayerResolver(@NotNull Logger logger) {
        this.logger = logger;
    }

    /**
     * An online player with exactly this name first, then a player the server has seen, then a
     * profile look-up by name. Empty for an invalid or unknown name.
     */
    public @NotNull Optional<Resolved> resolve(@NotNull String name) {
        if (!VALID_NAME.matcher(name).matches()) return Optional.empty();
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return Optional.of(new Resolved(online.getUniqueId(), online.getName()));
        for (OfflinePlayer known : Bukkit.getOfflinePlayers()) {
            if (name.equalsIgnoreCase(known.getName())) {
                return Optional.of(new Resolved(known.getUniqueId(), known.getName()));
            }
        }
        try {
            PlayerProfile profile = Bukkit.createPlayerProfile(null, name).update().get(5, TimeUnit.SECONDS);
            return profile.getUniqueId() == null || profile.getName() == null ? Optional.empty()
                    : Optional.of(new Resolved(profile.getUniqueId(), profile.getName()));
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            return Optional.empty();
        } catch (ExecutionException | TimeoutException ex) {
            logger.fine("Could not look up player '" + name + "': " + ex.getMessage());
            return Optional.empty();
        }
    }

    /** A resolved player: UUID and the name as the player spells it. */
    public record Resolved(@NotNull UUID uuid, @NotNull String name) {
    }
}
