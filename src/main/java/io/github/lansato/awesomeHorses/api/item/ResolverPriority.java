package io.github.lansato.awesomeHorses.api.item;

/**
 * Priority under which an {@link ItemResolver} is registered.
 */
public enum ResolverPriority {
    /**
     * Declared from lowest to highest, so ordinal() rises with priority.
     */
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST;
}
