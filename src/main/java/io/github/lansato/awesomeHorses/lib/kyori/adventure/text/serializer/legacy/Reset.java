package io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy;

import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.format.TextFormat;

/**
 * The magic value signifying a formatting reset.
 */
public enum Reset implements TextFormat {
  /**
   * A single constant, so every reset check can compare by identity.
   */
  INSTANCE;
}
