/*
 * Pins down the slot arithmetic of SlotCapacity with fixed numbers. It covers the unlocked count
 * derived from permission nodes, a default and redeemed slots, the free-slot check, the remaining
 * stall room and the overall ownership cap.
 */
package io.github.lansato.awesomeHorses.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class SlotCapacityTest {

    @Test
    void unlockedIsTheHighestSlotNodeAboveTheDefaultPlusTheRedeemedSlots() {
        // No nodes and nothing redeemed gives just the default 3.
        assertEquals(3, SlotCapacity.unlocked(List.of(), 3, 0));
        // The highest numeric node, 5, beats the default 3, and adding 2 redeemed slots gives 7;
        // the non-numeric node is ignored.
        assertEquals(7, SlotCapacity.unlocked(List.of("awesomehorses.slots.2", "awesomehorses.slots.5", "awesomehorses.slots.x"), 3, 2));
        // Node 2 is below the default 5, the wildcard and other-prefix nodes do not count, and a
        // negative redeemed count does not lower the result below 5.
        assertEquals(5, SlotCapacity.unlocked(List.of("awesomehorses.slots.2", "awesomehorses.slots.*", "awesomehorses.summons.9"), 5, -4));
    }

    @Test
    void theStallTakesMountsWhileUnlockedSlotsAndTheOverallCapLeaveRoom() {
        assertTrue(SlotCapacity.hasFreeStallSlot(3, 2));
        assertFalse(SlotCapacity.hasFreeStallSlot(3, 3));
        // 5 and 3 leave 2, 10 and 9 leave 1, and the smaller wins. A -1 in the third place drops
        // that limit, so 40 does not matter. 3 and 4 would leave -1, which floors at 0.
        assertEquals(1, SlotCapacity.remainingStallCapacity(5, 3, 10, 9));
        assertEquals(2, SlotCapacity.remainingStallCapacity(5, 3, -1, 40));
        assertEquals(0, SlotCapacity.remainingStallCapacity(3, 4, 10, 4));
        // A negative second argument leaves the first value as the cap; otherwise the smaller one,
        // here 5, applies.
        assertEquals(5, SlotCapacity.ownershipCap(7, 5));
        assertEquals(7, SlotCapacity.ownershipCap(7, -1));
    }
}
