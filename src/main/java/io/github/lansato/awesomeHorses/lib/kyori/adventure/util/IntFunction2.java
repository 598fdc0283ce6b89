package io.github.lansato.awesomeHorses.lib.kyori.adventure.util;

/**
 * A function taking two {@code int} parameters.
 *
 * @param <R> the return type
 */
@FunctionalInterface
public interface IntFunction2<R> {
  /**
   * Applies the function.
   *
   * @param first the first parameter
   * @param second the second parameter
   * @return the result
   */
  R apply(final int first, final int second);
}
