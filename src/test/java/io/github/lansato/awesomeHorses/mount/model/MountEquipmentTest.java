/*
 * Checks how MountEquipment is stored as JSON. Roles written with toJson and read back with
 * fromJson keep each entry that has an id, and a blank id clears its role. Stored text that cannot
 * be read gives empty equipment, or drops only the bad entries.
 */
package io.github.lansato.awesomeHorses.mount.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.api.item.ItemRole;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class MountEquipmentTest {

    @Test
    void jsonRoundTripKeepsEveryRoleAndABlankIdEmptiesItsRole() {
        MountEquipment equipment = MountEquipment.empty();
        equipment.set(ItemRole.STORAGE, "small_bag");
        equipment.set(ItemRole.SADDLE, "leather_saddle");
        equipment.set(ItemRole.ARMOR, "iron_armor");
        // The blank id set last on ARMOR replaces iron_armor, so ARMOR is absent from the map read
        // back and get(ARMOR) returns empty.
        equipment.set(ItemRole.ARMOR, " ");

        MountEquipment read = MountEquipment.fromJson(equipment.toJson());
        // Map equality ignores order, so this holds whatever order toJson writes the roles in.
        assertEquals(Map.of(ItemRole.SADDLE, "leather_saddle", ItemRole.STORAGE, "small_bag"), read.asMap());
        assertEquals(Optional.of("small_bag"), read.get(ItemRole.STORAGE));
        assertEquals(Optional.empty(), read.get(ItemRole.ARMOR));
    }

    @Test
    void unreadableStoredEquipmentReadsAsEmptyOrSkipsTheBadEntries() {
        // Each of these reads as empty equipment: null, an empty string, malformed text, a JSON
        // array, a truncated object and a bare string. String.valueOf turns the input into the
        // failure message, so a null input still prints.
        for (String json : new String[] {null, "", "not json", "[1,2]", "{\"SADDLE\":", "\"x\""}) {
            assertTrue(MountEquipment.fromJson(json).asMap().isEmpty(), String.valueOf(json));
        }
        // Only ELYTRA is kept. The WINGS entry is dropped, SADDLE holds an object instead of a
        // string, and ARMOR's id is blank, so one bad entry does not empty the rest.
        MountEquipment read = MountEquipment.fromJson(
                "{\"WINGS\":\"x\",\"SADDLE\":{\"id\":1},\"ELYTRA\":\"glider\",\"ARMOR\":\"\"}");
        assertEquals(Map.of(ItemRole.ELYTRA, "glider"), read.asMap());
    }
}
