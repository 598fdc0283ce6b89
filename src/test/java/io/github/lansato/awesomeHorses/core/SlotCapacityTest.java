package io.github.lansato.awesomeHorses.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class SlotCapacityTest {

    @Test
    void unlockedSlotsTakeTheHighestNodeAboveTheBasePlusStoredExtras() {
        assertEquals(10, SlotCapacity.unlocked(List.of("awesomehorses.slots.8", "awesomehorses.slots.x",
                "awesomehorses.slots.5", "other.slots.50"), 3, 2));
        assertEquals(3, SlotCapacity.unlocked(List.of("awesomehorses.slots.2"), 3, -4));
    }

    @Test
    void roomIsBoundByTheStallAndByTheOverallCapUnlessItIsUnlimited() {
        assertEquals(1, SlotCapacity.remainingStallCapacity(5, 3, 10, 9));
        assertEquals(2, SlotCapacity.remainingStallCapacity(5, 3, -1, 90));
        assertEquals(0, SlotCapacity.remainingStallCapacity(3, 5, 10, 5));
        assertEquals(5, SlotCapacity.ownershipCap(7, 5));
        assertEquals(7, SlotCapacity.ownershipCap(7, -1));
    }
}
