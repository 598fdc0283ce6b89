package io.github.lansato.awesomeHorses.api.access;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether a mount action is permitted: {@code true} allows, {@code false}
 * denies.
 */
@FunctionalInterface
public interface MountAccessPolicy {

    /**
     * @param playerId the acting player
     * @param mount the mount being acted on
     * @param action what the player is doing
     * @return {@code true} to allow, {@code false} to deny
     */
    boolean allows(@NotNull UUID playerId, @NotNull Mount mount, @NotNull MountAction action);
}
