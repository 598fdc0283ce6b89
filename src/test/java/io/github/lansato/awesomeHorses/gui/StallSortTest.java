/*
 * Checks `StallSort` without a server: the comparators of three modes over hand-built mounts, the
 * `next()` cycle and the `fromKey` lookup. The `order` helper sorts a copy with the mode's
 * comparator and joins the display names so that a whole order can be compared as one string.
 */
package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class StallSortTest {

    /**
     * Only the name, level, rarity and creation time affect the sorts. The ids and owners are
     * random and never compared.
     */
    private static Mount mount(String name, int level, Rarity rarity, long createdAt) {
        return Mount.builder().id(UUID.randomUUID()).ownerUuid(UUID.randomUUID()).type(MountType.HORSE)
                .displayName(name).level(level).rarity(rarity).createdAt(createdAt).build();
    }

    private static String order(StallSort sort, List<Mount> mounts) {
        // `List.of` lists cannot be changed, so the mounts are copied before sorting.
        List<Mount> sorted = new ArrayList<>(mounts);
        sorted.sort(sort.comparator());
        return String.join(" ", sorted.stream().map(Mount::getDisplayName).toList());
    }

    @Test
    void levelAndRarityBreakTiesByTheOtherThenByAge() {
        List<Mount> mounts = List.of(mount("a", 3, Rarity.RARE, 40), mount("b", 3, Rarity.RARE, 10),
                mount("c", 3, Rarity.LEGENDARY, 50), mount("d", 9, Rarity.COMMON, 30), mount("e", 1, Rarity.LEGENDARY, 20));

        // Level puts d (9) first, then the three at level 3: legendary c, then the rare pair by
        // age, b (10) before a (40). e (1) comes last.
        assertEquals("d c b a e", order(StallSort.LEVEL, mounts));
        // Rarity puts the legendary pair first with c (level 3) before e (level 1), then rare b
        // and a by age, then common d.
        assertEquals("c e b a d", order(StallSort.RARITY, mounts));
        // Oldest first orders only by creation time: b 10, e 20, d 30, a 40, c 50.
        assertEquals("b e d a c", order(StallSort.OLDEST, mounts));
    }

    @Test
    void theButtonCyclesThroughAllFiveAndStoredKeysReadBack() {
        // Each constant's `next()` gives the following mode, and `FAVORITES` wraps back to
        // `DEFAULT`, so five clicks return to the start.
        assertEquals(List.of(StallSort.OLDEST, StallSort.LEVEL, StallSort.RARITY, StallSort.FAVORITES, StallSort.DEFAULT),
                List.of(StallSort.DEFAULT.next(), StallSort.OLDEST.next(), StallSort.LEVEL.next(), StallSort.RARITY.next(), StallSort.FAVORITES.next()));
        assertEquals(Optional.of(StallSort.RARITY), StallSort.fromKey(StallSort.RARITY.key()));
        // The constant's name is not accepted as a key, and null gives an empty result instead of
        // an exception.
        assertEquals(Optional.empty(), StallSort.fromKey("RARITY"));
        assertEquals(Optional.empty(), StallSort.fromKey(null));
    }
}
