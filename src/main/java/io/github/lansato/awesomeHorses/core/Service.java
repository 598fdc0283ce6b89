package io.github.lansato.awesomeHorses.core;

/**
 * One managed subsystem with an enable/disable lifecycle.
 *
 * <p>Every side effect a service registers in the live world should be undone in
 * {@link #disable()} — listeners, commands, scheduler tasks, third-party hook registrations, and
 * so on.
 */
public interface Service {

    /** Performs the service's startup work, registering any listeners/tasks/commands it owns. */
    void enable() throws Exception;

    /** Undoes everything {@link #enable()} (and the running service) registered. Default no-op. */
    default void disable() {
    }
}
