package io.github.lansato.awesomeHorses.api.gui;

/**
 * A menu whose layout can be overridden with a {@link MenuLayout}.
 */
public enum MenuId {
    /**
     * Passed to MenuLayoutProvider.layoutFor to pick which menu's override applies.
     */
    STALL,
    MANAGEMENT,
    OPTIONS,
    TRUST,
    MOUNT_INVENTORY
}
