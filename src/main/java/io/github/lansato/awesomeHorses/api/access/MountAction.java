package io.github.lansato.awesomeHorses.api.access;

/**
 * An action a player may attempt on a mount, checked through
 * {@link MountAccessService}.
 */
public enum MountAction {
    /** Opening the management menu. */
    OPEN_MANAGEMENT,
    /** Changing the mount's equipment. */
    EQUIPMENT,
    /** Accessing the mount's storage. */
    STORAGE,
    /** Summoning the mount. */
    SUMMON,
    /** Storing the mount. */
    STORE,
    /** Renaming the mount. */
    RENAME,
    /** Editing the trust list. */
    MANAGE_TRUST,
    /** Toggling the mount's favorite flag. */
    FAVORITE,
    /** Healing the mount. */
    HEAL,
    /** Releasing the mount. */
    RELEASE
}
