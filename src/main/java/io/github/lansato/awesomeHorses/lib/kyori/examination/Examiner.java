package io.github.lansato.awesomeHorses.lib.kyori.examination;

import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates representations of objects highly customized for a textual representation.
 *
 * @param <R> the result type
 */
public interface Examiner<R> {
  /**
   * Examines an {@link Examinable}.
   *
   * @param examinable the examinable
   * @return the result
   */
  default @NotNull R examine(final @NotNull Examinable examinable) {
    // Delegates to the name-and-properties overload, so an implementation only has to write that
    // one to handle any Examinable. The Examinable, Object, String and array overloads take
    // unrelated reference types. A bare null argument is therefore ambiguous and needs a cast to
    // pick an overload.
    return this.examine(examinable.examinableName(), examinable.examinableProperties());
  }

  /**
   * Examines an object.
   *
   * @param name the name
   * @param properties the properties
   * @return the result
   */
  @NotNull R examine(final @NotNull String name, final @NotNull Stream<? extends ExaminableProperty> properties);

  /**
   * Examines an {@code Object}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final @Nullable Object value);

  /**
   * Examines a {@code boolean}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final boolean value);

  /**
   * Examines an array of {@code boolean}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final boolean @Nullable [] value);

  /**
   * Examines a {@code byte}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final byte value);

  /**
   * Examines an array of {@code byte}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final byte @Nullable [] value);

  /**
   * Examines a {@code char}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final char value);

  /**
   * Examines an array of {@code char}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final char @Nullable [] value);

  /**
   * Examines a {@code double}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final double value);

  /**
   * Examines an array of {@code double}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final double @Nullable [] value);

  /**
   * Examines a {@code float}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final float value);

  /**
   * Examines an array of {@code float}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final float @Nullable [] value);

  /**
   * Examines an {@code int}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final int value);

  /**
   * Examines an array of {@code int}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final int @Nullable [] value);

  /**
   * Examines a {@code long}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final long value);

  /**
   * Examines an array of {@code long}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final long @Nullable [] value);

  /**
   * Examines a {@code short}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final short value);

  /**
   * Examines an array of {@code short}s.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final short @Nullable [] value);

  /**
   * Examines a {@code String}.
   *
   * @param value the value
   * @return the result
   */
  @NotNull R examine(final @Nullable String value);
}
