package io.github.lansato.awesomeHorses.leveling;

/**
 * Immutable result of applying an amount of experience to a level/exp state (returned by {@link LevelingMath}).
 *
 * @param level       the resulting level.
 * @param exp         the progress within that level, measured from this level's start.
 * @param levelsGained how many levels were crossed.
 */
public record ExpResult(int level, long exp, int levelsGained) {
}
