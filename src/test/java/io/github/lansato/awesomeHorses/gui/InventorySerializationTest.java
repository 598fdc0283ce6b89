/*
 * Checks the Base64 round trip of item arrays in InventorySerialization. Array length, slot
 * positions, stack amounts and null slots all survive, and null input reads as an empty array.
 * Text that is not Base64, or that decodes to invalid data, fails with IllegalStateException.
 * hasItems counts only stacks that are not air.
 */
package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class InventorySerializationTest {

    @Test
    void roundTripKeepsLengthPositionsAndEmptySlots() {
        ItemStack tags = new ItemStack(Material.NAME_TAG);
        tags.setAmount(7);
        // Nulls on both sides of a filled slot show that empty slots keep their index instead of
        // being compacted away.
        ItemStack[] stored = {null, tags, null, new ItemStack(Material.SADDLE)};

        ItemStack[] read = InventorySerialization.fromBase64(InventorySerialization.toBase64(stored));

        assertEquals(4, read.length);
        assertNull(read[0]);
        assertEquals(Material.NAME_TAG, read[1].getType());
        assertEquals(7, read[1].getAmount());
        assertNull(read[2]);
        assertEquals(Material.SADDLE, read[3].getType());
        // Null input yields an empty array instead of an exception.
        assertEquals(0, InventorySerialization.fromBase64(null).length);
    }

    @Test
    void corruptDataThrowsIllegalState() {
        // "%%%" is not Base64 at all, while "AAAA" decodes to bytes that are not valid stored
        // data; both cases surface as the same exception.
        assertThrows(IllegalStateException.class, () -> InventorySerialization.fromBase64("%%%"));
        assertThrows(IllegalStateException.class, () -> InventorySerialization.fromBase64("AAAA"));
    }

    @Test
    void onlyNonAirItemsCountAsItems() {
        // A stack of air counts as empty, just like null.
        assertFalse(InventorySerialization.hasItems(new ItemStack[] {null, new ItemStack(Material.AIR)}));
        assertTrue(InventorySerialization.hasItems(new ItemStack[] {null, new ItemStack(Material.NAME_TAG)}));
    }
}
