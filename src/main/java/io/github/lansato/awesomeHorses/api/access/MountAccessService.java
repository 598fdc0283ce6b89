package io.github.lansato.awesomeHorses.api.access;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Mount access control: register a policy and evaluate the active one.
 */
public interface MountAccessService {

    /**
     * Registers a policy.
     *
     * @param policy the policy
     */
    void register(@NotNull MountAccessPolicy policy);

    /**
     * @return the policy currently in effect
     */
    @NotNull MountAccessPolicy active();

    /**
     * Evaluates access under the active policy.
     *
     * @param playerId the acting player
     * @param mount the mount
     * @param action what the player wants to do
     * @return whether the action is allowed
     */
    boolean allows(@NotNull UUID playerId, @NotNull Mount mount, @NotNull MountAction action);
}
