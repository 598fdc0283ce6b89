package io.github.lansato.awesomeHorses.lib.kyori.adventure.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * An object which contains listeners.
 *
 * Note the implication that adding listeners and removing listeners rewrites internal structures.
 *
 * @param <L> listener type
 */
public abstract class Listenable<L> {
  /**
   * Copy-on-write: forEachListener walks a snapshot. A listener may add or remove listeners during
   * dispatch without a ConcurrentModificationException, and the change takes effect from the next
   * dispatch.
   */
  private final List<L> listeners = new CopyOnWriteArrayList<>();

  /**
   * Rather than handle the list of listeners directly,
   * propagate an event to those listeners.
   *
   * @param consumer Consuming method for listeners.
   */
  protected final void forEachListener(final @NotNull Consumer<L> consumer) {
    for (final L listener : this.listeners) {
      consumer.accept(listener);
    }
  }

  /**
   * Add a listener.
   *
   * @param listener listener
   */
  protected final void addListener0(final @NotNull L listener) {
    this.listeners.add(listener);
  }

  /**
   * Remove a listener.
   *
   * @param listener listener
   */
  protected final void removeListener0(final @NotNull L listener) {
    // add accepts duplicates, and this removes only the first equal entry.
    this.listeners.remove(listener);
  }
}
