package io.github.lansato.awesomeHorses.mount.model;

/**
 * Where a mount lives: in its owner's stall, or as a horse item. Stored by name in
 * {@code ah_mounts.anchor} (VARCHAR(8)).
 */
public enum MountAnchor {
    STALL,
    ITEM
}
