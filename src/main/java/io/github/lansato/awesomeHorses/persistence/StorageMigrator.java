/*
 * Copies four families of data from a source RepositorySet into a target, in the fixed order
 * mounts, trusted players, player slots, player settings. Each step reads a whole family from the
 * source, writes it one entry at a time through the target's ordinary write methods and counts the
 * entries, and copy gathers the four counts into a Result. No transaction spans the steps, so an
 * exception in one step leaves the families already written in the target.
 */
package io.github.lansato.awesomeHorses.persistence;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Copies mounts, trusted players, player slots and player settings from one {@link RepositorySet} to another.
 */
public final class StorageMigrator {

    /** Row counts moved, per table family. */
    public record Result(int mounts, int trusted, int playerSlots, int playerSettings) {
        /**
         * Example: 3 mounts, 5 trust pairs, 2 slot rows and 1 setting give a total of 11.
         */
        public int total() {
            return mounts + trusted + playerSlots + playerSettings;
        }
    }

    private StorageMigrator() {
    }

    /** Copies all persisted data from {@code source} into {@code target} and reports what was moved. */
    public static @NotNull Result copy(@NotNull RepositorySet source, @NotNull RepositorySet target) {
        int mounts = copyMounts(source, target);
        int trusted = copyTrusted(source, target);
        int playerSlots = copyPlayerSlots(source, target);
        int playerSettings = copyPlayerSettings(source, target);
        return new Result(mounts, trusted, playerSlots, playerSettings);
    }

    /** True when {@code repositories} holds no mounts, player slots or player settings. */
    public static boolean isEmpty(@NotNull RepositorySet repositories) {
        return repositories.mounts().count() == 0
                && repositories.playerSlots().findAll().isEmpty()
                && repositories.playerSettings().findAll().isEmpty();
    }

    private static int copyMounts(RepositorySet source, RepositorySet target) {
        int count = 0;
        for (Mount mount : source.mounts().findAll()) {
            target.mounts().save(mount);
            count++;
        }
        return count;
    }

    private static int copyTrusted(RepositorySet source, RepositorySet target) {
        int count = 0;
        for (Map.Entry<UUID, Set<UUID>> entry : source.trusts().findAll().entrySet()) {
            for (UUID trusted : entry.getValue()) {
                // Each source pair is counted even when the target already held it and add did
                // nothing.
                target.trusts().add(entry.getKey(), trusted);
                count++;
            }
        }
        return count;
    }

    private static int copyPlayerSlots(RepositorySet source, RepositorySet target) {
        int count = 0;
        for (Map.Entry<UUID, Integer> entry : source.playerSlots().findAll().entrySet()) {
            // The source count is added to whatever the target already holds: a target value of 2
            // and a source value of 3 leave 5.
            target.playerSlots().addExtraSlots(entry.getKey(), entry.getValue());
            count++;
        }
        return count;
    }

    private static int copyPlayerSettings(RepositorySet source, RepositorySet target) {
        int count = 0;
        for (Map.Entry<UUID, String> entry : source.playerSettings().findAll().entrySet()) {
            target.playerSettings().setStallSort(entry.getKey(), entry.getValue());
            count++;
        }
        return count;
    }
}
