package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.mount.MountKeys;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Guard for the native item path: cancels block placement of, and right-click-block use of, any item carrying an
 * item id or mount id marker, and entity interaction while holding such an item when it is a spawn egg.
 */
public final class NativeItemPlacementGuard implements Listener {

    private final ItemKeys itemKeys;
    private final MountKeys mountKeys;

    public NativeItemPlacementGuard(@NotNull ItemKeys itemKeys, @NotNull MountKeys mountKeys) {
        this.itemKeys = itemKeys;
        this.mountKeys = mountKeys;
    }

    /**
     * ignoreCancelled skips placements another listener has already cancelled.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(@NotNull BlockPlaceEvent event) {
        if (isOurItem(event.getItemInHand())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onInteract(@NotNull PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && isOurItem(event.getItem())) {
            // Only the item use is denied; the clicked block's own interaction result is left
            // untouched.
            event.setUseItemInHand(Event.Result.DENY);
        }
    }

    /**
     * Cancels interacting with an entity while holding one of our marked spawn eggs in the interacting hand.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInteractEntity(@NotNull PlayerInteractEntityEvent event) {
        // The event names the hand that interacted, so the item is read from that hand rather than
        // always the main hand.
        EquipmentSlot hand = event.getHand();
        ItemStack held = hand == EquipmentSlot.OFF_HAND
                ? event.getPlayer().getInventory().getItemInOffHand()
                : event.getPlayer().getInventory().getItemInMainHand();
        if (isSpawnEgg(held) && isOurItem(held)) {
            event.setCancelled(true);
        }
    }

    private boolean isOurItem(@Nullable ItemStack stack) {
        if (stack == null) return false;
        // Either marker is enough: a config item id or a mount id.
        return itemKeys.readId(stack).isPresent() || mountKeys.readMountId(stack).isPresent();
    }

    private boolean isSpawnEgg(@Nullable ItemStack stack) {
        // Matches every material whose name ends in _SPAWN_EGG rather than a fixed list.
        return stack != null && stack.getType().name().endsWith("_SPAWN_EGG");
    }
}
