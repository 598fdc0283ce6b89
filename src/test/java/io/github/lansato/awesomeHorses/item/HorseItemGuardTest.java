/*
 * Checks that a mount's horse item, shown as a name tag, stays with its owner: it cannot be
 * dropped, stored, hung, placed or pulled away, and it survives death. Each test builds a fresh
 * run over the temporary folder, replays text action lines through run.run and asserts on the
 * returned transcript and on live server objects. The shared setup writes the icon template before
 * any run starts. horseItemFor leaves the horse item in hotbar 0, stone in 1 and a bundle in 2,
 * and the assertions depend on that layout.
 */
package io.github.lansato.awesomeHorses.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HorseItemGuardTest {

    /**
     * JUnit gives each test method its own empty folder, so config and template files never carry
     * over between tests.
     */
    @TempDir
    File folder;

    /** The horse item shows as a name tag, not a spawn egg, so the horse-item rules alone decide what happens to it. */
    @BeforeEach
    void nameTagIcon() throws Exception {
        // Files.writeString does not create parent directories, so the plugin folder has to exist
        // first.
        new File(folder, "plugins/AwesomeHorses").mkdirs();
        Files.writeString(new File(folder, "plugins/AwesomeHorses/templates.yml").toPath(),
                "templates:\n  horse:\n    icon:\n      material: NAME_TAG\n");
    }

    /** Steve joins and takes the horse Alex gave him out of the stall as a horse item (inventory slot 0). */
    private static void horseItemFor(StandInRun run) {
        // The order fixes the slots: the horse item taken with the shift-click lands in slot 0,
        // then the stone and the bundle fill slots 1 and 2.
        run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve", "cmd Steve /ah", "click Steve 0 shift",
                "close Steve", "give Steve stone 5", "give Steve bundle");
    }

    private static long stacksOf(Inventory inventory, Material type) {
        // Counts slots holding the type, not items, so five stone in one slot count as 1; null
        // entries are empty slots and are skipped.
        return Arrays.stream(inventory.getContents()).filter(Objects::nonNull).filter(i -> i.getType() == type).count();
    }

    /** The horse item cannot be dropped, stored in a chest, a bundle, an item frame or an armor stand, and survives death. */
    @Test
    void horseItemStaysWithItsOwner() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            horseItemFor(run);
            Player steve = run.server.getPlayerExact("Steve");
            // After the drop attempt, the clicks try cursor moves, a drag, shift-clicks and a
            // number-key swap between Steve's inventory and the open chest, so each way into the
            // chest or the bundle is tried.
            String out = run.run("drop Steve", "chest Steve",
                    "click Steve 54", "click Steve 0", "drag Steve 1 2", "click Steve 54",
                    "click Steve 54 shift", "click Steve 0 key 0",
                    "click Steve 56", "click Steve 54", "click Steve 56", "click Steve 55 shift");
            assertTrue(out.contains("[to Steve] AwesomeHorses » You cannot drop a horse item."), out);
            Inventory chest = steve.getOpenInventory().getTopInventory();
            // Only the stone stack may reach the chest; the name tag must still sit in slot 0 and
            // the bundle in slot 2.
            assertEquals(0, stacksOf(chest, Material.NAME_TAG), out);
            assertEquals(1, stacksOf(chest, Material.STONE), out);
            assertEquals(Material.NAME_TAG, steve.getInventory().getItem(0).getType(), out);
            assertEquals(Material.BUNDLE, steve.getInventory().getItem(2).getType(), out);

            out = run.run("close Steve", "spawn item_frame 2 64 2", "spawn armor_stand 3 64 3", "entities");
            String[] lines = out.lines().filter(l -> l.startsWith("[entity]")).toArray(String[]::new);
            // The code reads the third and fourth entity lines as the frame and the stand, so it
            // relies on the listing order; the second space-separated field is the id that
            // rightclick takes.
            String frame = lines[2].split(" ")[1];
            String stand = lines[3].split(" ")[1];
            out = run.run("rightclick Steve entity " + frame, "rightclick Steve entity " + stand, "entities");
            assertTrue(out.contains("Steve could not use the item frame") && out.contains("Steve could not use the armor stand"), out);
            assertEquals(Material.NAME_TAG, steve.getInventory().getItem(0).getType(), out);

            // On death the bundle is dropped and listed while no NAME_TAG shows among the
            // entities, and after respawn the horse item is back in slot 0.
            out = run.run("die Steve", "entities", "respawn Steve");
            assertTrue(!out.contains("NAME_TAG") && out.contains("BUNDLE"), out);
            assertEquals(Material.NAME_TAG, steve.getInventory().getItem(0).getType(), out);
        }
    }

    /** Catalog items and horse items are not placed as blocks; a plain block is. */
    @Test
    void catalogAndHorseItemsAreNotPlaced() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            horseItemFor(run);
            // Slot 0 holds the horse item and slot 1 the stone; Alex places the catalog item he
            // was given just before.
            String out = run.run("place Steve 1 64 1", "hold Steve 1", "place Steve 2 64 1",
                    "cmd Alex /ah giveitem heal", "place Alex 3 64 1");
            assertTrue(out.contains("Steve could not place NAME_TAG"), out);
            assertTrue(out.contains("Alex could not place GLISTERING_MELON_SLICE"), out);
            // Only the stone placement at 2 64 1 leaves a block behind.
            assertEquals(Material.STONE, run.server.getWorld().getBlockAt(new org.bukkit.Location(run.server.getWorld(), 2, 64, 1)).getType());
        }
    }

    /** A horse item on the ground (drops allowed) is not destroyed nor picked up by a hopper; one in a chest is not pulled out. */
    @Test
    void horseItemOnTheGroundOrInAChestResistsDamageAndHoppers() throws Exception {
        // The config must be written before the run is built, and allowing drops is what lets the
        // horse item reach the ground at all.
        StandInRun.writeConfig(folder, "horse-item:\n  prevent-drop: false\n");
        try (StandInRun run = new StandInRun(folder)) {
            horseItemFor(run);
            String out = run.run("drop Steve", "hold Steve 1", "drop Steve", "entities");
            // items[0] is taken as the horse item and items[1] as the stone, following the drop
            // order; the second field of each line is the entity id.
            String[] items = out.lines().filter(l -> l.contains(" Item at ")).map(l -> l.split(" ")[1]).toArray(String[]::new);
            out = run.run("damage " + items[0] + " 5", "hopper " + items[0], "damage " + items[1] + " 5", "entities");
            assertTrue(out.contains("the damage to NAME_TAG on the ground was cancelled"), out);
            assertTrue(out.contains("the hopper could not pick up NAME_TAG"), out);
            // The stone was destroyed, while the horse item's id is still in the final entity
            // listing.
            assertTrue(out.contains("STONE on the ground was destroyed") && out.contains(items[0]), out);

            // The stack is read off the dropped entity, so the chest check uses a real horse item
            // with all its markings.
            ItemStack horseItem = ((org.bukkit.entity.Item) run.server.getWorld().getEntities().stream()
                    .filter(e -> e.getUniqueId().toString().equals(items[0])).findFirst().orElseThrow()).getItemStack();
            run.run("chest Steve");
            Inventory chest = run.server.getPlayerExact("Steve").getOpenInventory().getTopInventory();
            // A clone goes into the chest so the ground entity keeps its own stack.
            chest.setItem(0, horseItem.clone());
            chest.setItem(1, new ItemStack(Material.STONE));
            out = run.run("hopper Steve 0", "hopper Steve 1");
            assertTrue(out.contains("the hopper could not take NAME_TAG") && out.contains("the hopper took one STONE"), out);
            // Slot 1 is empty once the hopper took the single stone.
            assertNull(chest.getItem(1));
        }
    }
}
