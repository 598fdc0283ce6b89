/*
 * Runs the plug-in alongside QuickShop-Hikari, Shopkeepers and AxTrade, and checks how a horse
 * held as an item moves between players. Stocking a shop despawns the horse and blocks summoning
 * while it is listed. Each sale or trade moves ownership to the receiver and clears trusts, and a
 * receiver at max-per-player is refused. The first two tests drive everything through StandInRun
 * commands. The last one builds an AxTradeCompleteEvent by hand and fires it, checking that a
 * two-horse trade over the cap is cancelled.
 */
package io.github.lansato.awesomeHorses.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.artillexstudios.axtrade.api.events.AxTradeCompleteEvent;
import com.artillexstudios.axtrade.trade.Trade;
import com.artillexstudios.axtrade.trade.TradeGui;
import com.artillexstudios.axtrade.trade.TradePlayer;

import io.github.lansato.awesomeHorses.StandInRun;

import java.io.File;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopIntegrationsTest {

    /**
     * The shop plug-in names each StandInRun in this class is started with.
     */
    private static final String[] SHOPS = {"QuickShop-Hikari", "Shopkeepers", "AxTrade"};

    @TempDir
    File folder;

    /** Steve's horse, given by Alex and taken out of Steve's stall as a horse item (held in slot 0). */
    private static UUID itemHorse(StandInRun run) {
        // Shift-clicking stall slot 0 takes the horse out as an item. The returned id is Steve's
        // first mount as the database lists it.
        run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve", "cmd Steve /ah", "click Steve 0 shift", "close Steve");
        return run.database().mounts().findByOwner(run.id("Steve")).get(0).getId();
    }

    /**
     * Owner of the mount as run.stored returns it.
     */
    private static UUID owner(StandInRun run, UUID mount) {
        return run.stored(mount).getOwnerUuid();
    }

    @Test
    void stockingDespawnsAndLocksTheHorseAndEachSaleHandsItOnWithoutTrusts() throws Exception {
        try (StandInRun run = new StandInRun(folder, SHOPS)) {
            UUID mount = itemHorse(run);
            // A trust added now must be gone after the first sale.
            run.database().trusts().add(mount, UUID.randomUUID());
            // Right-clicking a block with the item summons the horse, so stocking below has a live
            // entity to despawn.
            assertTrue(run.run("rightclick Steve block 2 63 2").contains("was summoned"), run::output);

            String stocked = run.run("stock Steve quickshop 3 64 3", "entities");
            // Stocking puts the spawn egg in the chest and leaves no Horse entity in the world.
            assertTrue(stocked.contains("the chest holds [HORSE_SPAWN_EGG") && !stocked.contains("Horse at"), stocked);
            // Taken back out, the item still cannot summon while the shop sells it.
            String locked = run.run("hold Steve 1", "rightclick Steve block 3 64 3", "click Steve 0", "click Steve 54",
                    "close Steve", "hold Steve 0", "rightclick Steve block 2 63 2");
            // With the item taken back out of the chest while the shop still lists it, Steve's
            // summon attempt is refused with the listed-for-sale message.
            assertTrue(locked.contains("[to Steve] AwesomeHorses » Pferd is listed for sale."), locked);

            // Restocked and bought by Alex, the same item summons for him.
            String bought = run.run("stock Steve quickshop 3 64 3", "buy Alex 3 64 3", "rightclick Alex block 2 63 2");
            assertTrue(bought.contains("[to Alex] AwesomeHorses » Pferd was summoned."), bought);
            assertEquals(run.id("Alex"), owner(run, mount));
            // The transfer cleared the trust added before the sale.
            assertTrue(run.database().trusts().getTrusted(mount).isEmpty());

            // A Shopkeepers sale hands the horse back to Steve.
            run.run("stock Alex shopkeepers 5 64 5", "buy Steve 5 64 5");
            assertEquals(run.id("Steve"), owner(run, mount), run::output);

            // Traded while summoned: it despawns, and saving its live record does not undo the transfer.
            String traded = run.run("rightclick Steve block 2 63 2", "trade Steve Alex", "entities");
            assertTrue(traded.contains("trade done") && !traded.contains("Horse at"), traded);
            // Owner is Alex after the AxTrade trade, even though Steve had the horse summoned when
            // trading.
            assertEquals(run.id("Alex"), owner(run, mount), run::output);
        }
    }

    @Test
    void aSaleOrTradeToAReceiverAtTheCapIsRefused() throws Exception {
        // Cap of 1 per player; Alex reaches it with the horse given to him below.
        StandInRun.writeConfig(folder, "mounts:\n  max-per-player: 1\n");
        try (StandInRun run = new StandInRun(folder, SHOPS)) {
            UUID mount = itemHorse(run);
            // Steve offers his horse to Alex three ways in turn: by AxTrade, through a QuickShop
            // chest, then, after taking it back out of that chest, through Shopkeepers.
            String refused = run.run("cmd Alex /ah give horse Alex", "trade Steve Alex", "stock Steve quickshop 3 64 3",
                    "buy Alex 3 64 3", "hold Steve 1", "rightclick Steve block 3 64 3", "click Steve 0", "click Steve 54",
                    "close Steve", "hold Steve 0", "stock Steve shopkeepers 5 64 5", "buy Alex 5 64 5");

            // AxTrade and Shopkeepers both call it a cancelled trade, QuickShop a cancelled purchase.
            assertTrue(refused.indexOf("the trade was cancelled") < refused.indexOf("the purchase was cancelled")
                    && refused.lastIndexOf("the trade was cancelled") > refused.indexOf("the purchase was cancelled"), refused);
            // Besides the three refusal messages, the horse must still belong to Steve.
            assertEquals(run.id("Steve"), owner(run, mount));
        }
    }

    @Test
    void aTradeOfTwoHorsesToAReceiverOneBelowTheCapIsCancelled() throws Exception {
        // Cap of 2 while Alex holds one: one more horse would fit, two would take him to 3.
        StandInRun.writeConfig(folder, "mounts:\n  max-per-player: 2\n");
        try (StandInRun run = new StandInRun(folder, SHOPS)) {
            // Steve gets two horses and takes both out as items, which land in his inventory slots
            // 0 and 1. Alex is given one horse.
            run.run("join Alex op", "join Steve", "cmd Alex /ah give horse Steve 2", "cmd Alex /ah give horse Alex",
                    "cmd Steve /ah", "click Steve 0 shift", "click Steve 0 shift", "close Steve");
            Player steve = run.server.getPlayerExact("Steve");
            // Builds the trade by hand: Steve's side offers both horse items in a 27-slot
            // inventory, and Alex's side offers an empty one.
            Inventory offered = Bukkit.createInventory(null, 27, "Trade");
            offered.addItem(steve.getInventory().getItem(0), steve.getInventory().getItem(1));
            AxTradeCompleteEvent trade = new AxTradeCompleteEvent(new Trade(new TradePlayer(steve, new TradeGui(offered)),
                    new TradePlayer(run.server.getPlayerExact("Alex"), new TradeGui(Bukkit.createInventory(null, 27, "Trade")))));

            // Fired through the server's plugin manager, so the plug-in's registered listeners
            // receive it.
            run.server.getPluginManager().callEvent(trade);

            // One of the two horses alone would fit under the cap, yet the whole event comes back
            // cancelled.
            assertTrue(trade.isCancelled());
        }
    }
}
