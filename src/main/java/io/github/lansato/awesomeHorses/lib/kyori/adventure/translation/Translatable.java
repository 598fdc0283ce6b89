package io.github.lansato.awesomeHorses.lib.kyori.adventure.translation;

import org.jetbrains.annotations.NotNull;

/**
 * Indicates that an object can be identified by a translation key.
 */
public interface Translatable {
  /**
   * Gets a translation key to represent this object.
   *
   * @return a translation key
   */
  @NotNull String translationKey();
}
