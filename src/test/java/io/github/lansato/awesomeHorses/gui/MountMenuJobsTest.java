/*
 * Exercises the equipment and storage jobs of the per-mount menus with StandInRun scripts that
 * start from MountSummonRideTest.TWO_MOUNT_ITEMS. The equipment test places items in the menu and
 * sees the slot-fit and level rules refuse some. On close, it checks that the stored equipment
 * JSON, the entity's attributes and its inventory agree, and that an equip listener cancelling
 * MountEquipEvent leaves the item with the player. The storage test checks that a saddlebag sizes
 * the storage, that contents are serialized into the mount's inventory data on close, and that the
 * storage item cannot be taken out while the storage holds items.
 */
package io.github.lansato.awesomeHorses.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.StandInRun;
import io.github.lansato.awesomeHorses.api.event.MountEquipEvent;
import io.github.lansato.awesomeHorses.mount.MountSummonRideTest;

import java.io.File;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MountMenuJobsTest {

    @TempDir
    File folder;

    /** Equipment from the horse item's menu while the mount is out; hotbar 2-5: saddle, armor, glider, sugar. */
    @Test
    void equipmentIsCheckedSavedAndAppliedOnCloseAndAnEquipListenerCanRefuse() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            // The first right-click summons the mount from the held item; the sneaking right-click
            // then opens the menu of the mount that is out.
            run.run("cmd Steve /ah giveitem saddle", "cmd Steve /ah giveitem horse_armor", "cmd Steve /ah giveitem glider",
                    "cmd Steve /ah giveitem exp_treat", "hold Steve 0", "rightclick Steve air", "sneak Steve on", "rightclick Steve air");
            Player steve = run.server.getPlayerExact("Steve");
            AbstractHorse blaze = (AbstractHorse) run.activeMount("Steve").getEntity();
            // Max health is read before the armour goes on, so the bonus can be checked as a
            // difference.
            double health = blaze.getAttribute(Attribute.MAX_HEALTH).getValue();
            // Raw slots 56 to 59 are hotbar slots 2 to 5 below the menu. The treat is refused at
            // slot 10, the glider's shift-click fails its level 10 rule, the saddle goes in by
            // shift-click and the armour is placed at slot 11.
            String out = run.run("click Steve 59", "click Steve 10", "click Steve 59", "click Steve 58 shift",
                    "click Steve 56 shift", "click Steve 57", "click Steve 11", "close Steve");
            assertTrue(out.contains("[to Steve] AwesomeHorses » This item does not fit in this slot."), out);
            assertTrue(out.contains("[to Steve] AwesomeHorses » This item requires level 10."), out);
            UUID id = run.activeMount("Steve").id();
            // Only the saddle and the armour are stored, keyed by slot, because the other two
            // items were refused.
            assertEquals("{\"SADDLE\":\"saddle\",\"ARMOR\":\"horse_armor\"}", run.stored(id).getEquipmentJson());
            // The horse armour gives 5 armour points and 4 extra max health.
            assertEquals(5, blaze.getAttribute(Attribute.ARMOR).getValue(), 1e-9);
            assertEquals(health + 4, blaze.getAttribute(Attribute.MAX_HEALTH).getValue(), 1e-9);
            assertEquals(Material.SADDLE, blaze.getInventory().getSaddle().getType());
            assertEquals(Material.IRON_HORSE_ARMOR, blaze.getInventory().getItem(1).getType());
            assertTrue(run.run("inv Steve").contains("Saddle: Duo Saddle"));

            // unequip the saddle back into the hotbar; the despawn on quit keeps what the menu saved
            run.run("rightclick Steve air", "click Steve 10", "click Steve 56", "close Steve", "quit Steve");
            // Quitting despawns the mount, and the stored JSON still holds only the armour, so the
            // despawn did not write the saddle back.
            assertEquals("{\"ARMOR\":\"horse_armor\"}", run.stored(id).getEquipmentJson());
            assertNull(blaze.getInventory().getSaddle());
            assertEquals(Material.SADDLE, steve.getInventory().getItem(2).getType());

            // the camel: a listener refuses the saddle, so it stays in the hotbar
            run.server.getPluginManager().registerEvents(new Listener() {
                @EventHandler
                void on(MountEquipEvent e) {
                    e.setCancelled(true);
                }
            }, run.plugin());
            // summoned again, the gear comes back with it
            run.run("join Steve", "sneak Steve off", "hold Steve 0", "rightclick Steve air");
            AbstractHorse again = (AbstractHorse) run.activeMount("Steve").getEntity();
            assertEquals(5, again.getAttribute(Attribute.ARMOR).getValue(), 1e-9);
            assertEquals(Material.IRON_HORSE_ARMOR, again.getInventory().getItem(1).getType());
            run.run("sneak Steve on", "hold Steve 1", "rightclick Steve air", "click Steve 56 shift");
            // The refused saddle leaves slot 10 showing the empty-slot pane, and the saddle stays
            // in hotbar slot 2.
            assertEquals(Material.LIGHT_GRAY_STAINED_GLASS_PANE, steve.getOpenInventory().getTopInventory().getItem(10).getType());
            assertEquals(Material.SADDLE, steve.getInventory().getItem(2).getType());
        }
    }

    @Test
    void storageRowsFollowTheStorageItemContentsAreSavedOnCloseAndBackLeadsToManagement() throws Exception {
        try (StandInRun run = new StandInRun(folder)) {
            run.run(MountSummonRideTest.TWO_MOUNT_ITEMS);
            run.run("cmd Steve /ah giveitem saddlebag", "give Steve stone 5", "hold Steve 0", "rightclick Steve air",
                    "hold Steve 8", "sneak Steve on", "rightclick Steve entity #3", "click Steve 56 shift", "click Steve 14");
            Player steve = run.server.getPlayerExact("Steve");
            MountInventoryHolder holder = assertInstanceOf(MountInventoryHolder.class,
                    steve.getOpenInventory().getTopInventory().getHolder(), run::output);
            // The saddlebag gives 27 storage slots, and the view adds one more row of 9 for 36.
            assertEquals(27, holder.storageSize());
            assertEquals(36, steve.getOpenInventory().getTopInventory().getSize());
            // The stone stack is shift-clicked from the player's side into storage, and closing
            // saves it.
            run.run("click Steve 66 shift", "close Steve");
            ItemStack[] saved = InventorySerialization.fromBase64(run.stored(holder.mount().getId()).getInventoryJson());
            // The saved array keeps all 27 slots, with the stone in the first one and its amount
            // of 5.
            assertEquals(27, saved.length);
            assertEquals(Material.STONE, saved[0].getType());
            assertEquals(5, saved[0].getAmount());

            // Slot 35, in the last row, leads back to management. Shift-clicking the storage item
            // there is refused because the storage is not empty, so the chest stays at slot 14.
            String out = run.run("rightclick Steve entity #3", "click Steve 14", "click Steve 35", "click Steve 14 shift");
            assertTrue(out.contains("[to Steve] AwesomeHorses » Empty the storage first."), out);
            assertInstanceOf(MountManagementHolder.class, steve.getOpenInventory().getTopInventory().getHolder());
            assertEquals(Material.CHEST, steve.getOpenInventory().getTopInventory().getItem(14).getType());
        }
    }
}
