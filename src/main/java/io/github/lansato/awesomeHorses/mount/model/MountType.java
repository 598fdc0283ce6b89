package io.github.lansato.awesomeHorses.mount.model;

/**
 * The vanilla entity a mount spawns as. Names are stored in {@code ah_mounts.type} and used as
 * {@code base-entity} in templates.yml and as {@code mount-type.<NAME>} language keys.
 */
public enum MountType {
    HORSE,
    DONKEY,
    MULE,
    CAMEL,
    SKELETON_HORSE,
    ZOMBIE_HORSE
}
