/*
 * Checks how flags after a start index are read into a map of lowercase names.
 */
package io.github.lansato.awesomeHorses.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FlagParserTest {

    @Test
    void readsValuesBareSwitchesAndTheLastOfARepeatedFlag() {
        String[] args = {"give", "horse", "Steve", "4", "--Speed", "8", "--speed", "12:14", "--", "--name", "--level"};
        // The later --speed wins, and flags with no value become true.
        assertEquals(Map.of("speed", "12:14", "name", "true", "level", "true"), FlagParser.parse(args, 3));
        assertEquals(Map.of(), FlagParser.parse(args, 11));
    }
}
