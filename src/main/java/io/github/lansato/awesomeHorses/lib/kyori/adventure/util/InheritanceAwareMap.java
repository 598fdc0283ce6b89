package io.github.lansato.awesomeHorses.lib.kyori.adventure.util;

import io.github.lansato.awesomeHorses.lib.kyori.adventure.builder.AbstractBuilder;

import org.jetbrains.annotations.CheckReturnValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable map keyed by classes, where lookups take class inheritance into account.
 *
 * @param <C> the type of the controlled classes in this map
 * @param <V> the type of the assigned values in this map
 */
public interface InheritanceAwareMap<C, V> {

  /**
   * Returns an empty map.
   *
   * @param <K> the type of the controlled classes in this map
   * @param <E> the type of the assigned values in this map
   * @return an empty map
   */
  @SuppressWarnings("unchecked")
  static <K, E> @NotNull InheritanceAwareMap<K, E> empty() {
    // Every K and E share one instance, which is why the cast is unchecked.
    return (InheritanceAwareMap<K, E>) InheritanceAwareMapImpl.EMPTY;
  }

  /**
   * Emits a new {@link Builder} to produce a new {@link InheritanceAwareMap}.
   *
   * @param <K> the type of the controlled classes in this map
   * @param <E> the type of the assigned values in this map
   * @return a builder
   */
  static <K, E> @NotNull InheritanceAwareMap.Builder<K, E> builder() {
    // Each call returns a new builder, so two callers never share one.
    return new InheritanceAwareMapImpl.BuilderImpl<>();
  }

  /**
   * Emits a new {@link Builder} pre-filled with the entries of an existing map.
   *
   * @param existing the map from which to copy entries
   * @param <K> the type of the controlled classes in this map
   * @param <E> the type of the assigned values in this map
   * @return a builder
   */
  static <K, E> @NotNull InheritanceAwareMap.Builder<K, E> builder(
      final InheritanceAwareMap<? extends K, ? extends E> existing) {
    // The wildcards let a map with narrower key or value types seed this builder. Anything put or
    // removed afterwards goes to the new builder, not to existing.
    return new InheritanceAwareMapImpl.BuilderImpl<K, E>().putAll(existing);
  }

  /**
   * Checks whether a value is present for a key.
   *
   * @param type the class to look up
   * @return whether the given {@code type} is in the map
   */
  boolean containsKey(final @NotNull Class<? extends C> type);

  /**
   * Looks up a value in the map.
   *
   * @param type the class to look up
   * @return the value associated to {@code type}, if any
   */
  @Nullable V get(final @NotNull Class<? extends C> type);

  /**
   * Creates a map with the given value associated to the given key.
   *
   * @param type the class to associate with the value
   * @param value the value
   * @return the resulting map
   */
  @CheckReturnValue
  @NotNull InheritanceAwareMap<C, V> with(final @NotNull Class<? extends C> type, final @NotNull V value);

  /**
   * Creates a map without the given key.
   *
   * @param type the class to remove
   * @return the resulting map
   */
  @CheckReturnValue
  @NotNull InheritanceAwareMap<C, V> without(final @NotNull Class<? extends C> type);

  /**
   * A builder of {@link InheritanceAwareMap}.
   *
   * @param <C> the type of the controlled classes in this map
   * @param <V> the type of the assigned values in this map
   */
  interface Builder<C, V> extends AbstractBuilder<InheritanceAwareMap<C, V>> {

    /**
     * Sets whether strict mode shall be used.
     *
     * @param strict whether strict-mode shall be used
     * @return {@code this}
     */
    @NotNull Builder<C, V> strict(final boolean strict);

    /**
     * Inserts a mapped value for the given key.
     *
     * @param type the class to associate with the value
     * @param value the value
     * @return {@code this}
     */
    @NotNull Builder<C, V> put(final @NotNull Class<? extends C> type, final @NotNull V value);

    /**
     * Removes an association from the map being built.
     *
     * @param type the key to remove from the map
     * @return {@code this}
     */
    @NotNull Builder<C, V> remove(final @NotNull Class<? extends C> type);

    /**
     * Inserts all values from another map.
     *
     * @param existing another map
     * @return {@code this}
     */
    @NotNull Builder<C, V> putAll(final @NotNull InheritanceAwareMap<? extends C, ? extends V> existing);
  }
}
