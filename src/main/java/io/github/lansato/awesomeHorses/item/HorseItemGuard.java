/*
 * Listens to Bukkit inventory, entity and player events and cancels those that would drop a horse
 * item or store it in a container, bundle, item frame or armor stand. It also cancels events that
 * would damage or merge its dropped entity or let a hopper take it, each rule gated by the
 * horse-item config read on every event. Player moves into an open container are still let through
 * when TransferPermits grants one for the item's mount. On death, horse items are pulled from the
 * drops into a per-player stash and given back on the next respawn or quit.
 */
package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.trade.TransferPermits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerArmorStandManipulateEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Enforces the {@code horse-item} rules via events: no dropping, no container storage,
 *  indestructible item entities and keeping items through death, each as configured. */
public final class HorseItemGuard implements Listener {

    private final ConfigService config;
    private final MessageService messages;
    private final HorseItemProtection protection;
    private final TransferPermits permits;
    /** Horse-item stacks held over a death, keyed by player id. */
    private final Map<UUID, List<ItemStack>> deathStash = new HashMap<>();

    public HorseItemGuard(@NotNull ConfigService config, @NotNull MessageService messages,
                          @NotNull HorseItemProtection protection, @NotNull TransferPermits permits) {
        this.config = config;
        this.messages = messages;
        this.protection = protection;
        this.permits = permits;
    }

    /**
     * Blocking a drop also sends the player a message, unlike the silent cancellations elsewhere
     * in this class.
     */
    @EventHandler(ignoreCancelled = true)
    public void onDrop(@NotNull PlayerDropItemEvent event) {
        ItemStack stack = event.getItemDrop().getItemStack();
        if (HorseItemProtection.blocksDrop(protection.isHorseItem(stack), config.horseItem().preventDrop())) {
            event.setCancelled(true);
            messages.send(event.getPlayer(), "horse-item.no-drop");
        }
    }

    /**
     * Runs at HIGH priority, after lower-priority listeners; ignoreCancelled skips clicks that
     * another listener already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onClick(@NotNull InventoryClickEvent event) {
        if (!config.horseItem().preventContainerStorage()) return;
        // a horse item must not go into a bundle, nor a bundle onto a horse item
        if (blocksBundle(event)) {
            event.setCancelled(true);
            return;
        }
        Inventory top = event.getView().getTopInventory();
        int topSize = top.getSize();
        // Raw slots number the top inventory first, from 0 to its size minus one, then the
        // player's inventory; a click outside the window has a negative raw slot and counts as not
        // in the top.
        boolean clickInTop = event.getRawSlot() >= 0 && event.getRawSlot() < topSize;
        // A CRAFTING top means the player is only viewing their own inventory, so a shift-click
        // has no container to reach.
        boolean containerOpen = top.getType() != InventoryType.CRAFTING;
        UUID player = event.getWhoClicked().getUniqueId();

        // horse item into the top inventory from the cursor or a hotbar-number key swap.
        // Denied unless a transfer permit covers it.
        if (clickInTop) {
            // Either source counts: a horse item on the cursor being placed, or one pulled in from
            // the hotbar slot chosen by a number key.
            ItemStack incoming = firstHorseItem(event.getCursor(), hotbarItem(event));
            if (incoming != null) {
                if (!isPermittedMove(player, incoming)) event.setCancelled(true);
                return;
            }
        }
        // shift-click a horse item from the player's inventory into the open container
        if (containerOpen && !clickInTop && event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY
                && protection.isHorseItem(event.getCurrentItem())) {
            if (!isPermittedMove(player, event.getCurrentItem())) event.setCancelled(true);
        }
    }

    /** True when a click would put a horse item into a bundle or a bundle onto a horse item. */
    private boolean blocksBundle(InventoryClickEvent event) {
        ItemStack current = event.getCurrentItem();
        // && binds tighter than ||, so this is either a bundle on the cursor over a horse item, or
        // a horse item on the cursor over a bundle.
        return isBundle(event.getCursor()) && protection.isHorseItem(current)
                || protection.isHorseItem(event.getCursor()) && isBundle(current);
    }

    private boolean isBundle(@Nullable ItemStack item) {
        // Matches by material-name suffix so every bundle colour counts, not just the plain one.
        return item != null && item.getType().name().endsWith("BUNDLE");
    }

    /** The horse item among a click's cursor/hotbar candidates, else null. */
    private @Nullable ItemStack firstHorseItem(@Nullable ItemStack first, @Nullable ItemStack second) {
        if (protection.isHorseItem(first)) return first;
        if (protection.isHorseItem(second)) return second;
        return null;
    }

    /**
     * A stack without a readable mount id is denied outright; otherwise the outcome is whatever
     * permits.consume returns for this player and mount.
     */
    private boolean isPermittedMove(UUID player, ItemStack horseItem) {
        UUID mountId = protection.mountId(horseItem).orElse(null);
        return mountId != null && permits.consume(player, mountId);
    }

    @EventHandler(ignoreCancelled = true)
    public void onItemFrame(@NotNull PlayerInteractEntityEvent event) {
        if (!config.horseItem().preventContainerStorage()) return;
        // Only an empty frame is guarded, because right-clicking a frame that already holds an
        // item rotates it instead of placing the hand item.
        if (!(event.getRightClicked() instanceof ItemFrame frame)) return;
        if (!frame.getItem().getType().isAir()) return;
        if (protection.isHorseItem(handItem(event.getPlayer(), event.getHand()))) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onArmorStand(@NotNull PlayerArmorStandManipulateEvent event) {
        if (!config.horseItem().preventContainerStorage()) return;
        if (protection.isHorseItem(event.getPlayerItem())) event.setCancelled(true);
    }

    private ItemStack handItem(Player player, EquipmentSlot hand) {
        return hand == EquipmentSlot.OFF_HAND
                ? player.getInventory().getItemInOffHand()
                : player.getInventory().getItemInMainHand();
    }

    /** The hotbar stack a number-key swap would pull in, else null. */
    private @Nullable ItemStack hotbarItem(InventoryClickEvent event) {
        // getHotbarButton is -1 for clicks that are not number-key swaps, so those contribute no
        // candidate.
        if (!event.getClick().isKeyboardClick() || event.getHotbarButton() < 0) return null;
        if (!(event.getWhoClicked() instanceof Player player)) return null;
        return player.getInventory().getItem(event.getHotbarButton());
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (!config.horseItem().preventContainerStorage()) return;
        if (!protection.isHorseItem(event.getOldCursor())) return;
        int topSize = event.getView().getTopInventory().getSize();
        // A drag spread across both inventories counts as entering the container if any one of its
        // slots lies in the top part.
        boolean intoTop = event.getRawSlots().stream().anyMatch(slot -> slot < topSize);
        if (!intoTop) return;
        if (!isPermittedMove(event.getWhoClicked().getUniqueId(), event.getOldCursor())) {
            event.setCancelled(true);
        }
    }

    /**
     * Covers automatic transfers between inventories, such as by hoppers; no player is involved to
     * hold a permit, so these are always cancelled while storage is prevented.
     */
    @EventHandler(ignoreCancelled = true)
    public void onMove(@NotNull InventoryMoveItemEvent event) {
        if (!config.horseItem().preventContainerStorage()) return;
        if (protection.isHorseItem(event.getItem())) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onHopperPickup(@NotNull InventoryPickupItemEvent event) {
        // Keeps hoppers from picking up a protected dropped horse item; this follows the
        // indestructible setting rather than the container-storage one.
        if (protectsEntity(event.getItem().getItemStack())) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onItemDamage(@NotNull EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Item item)) return;
        if (protectsEntity(item.getItemStack())) {
            event.setCancelled(true);
            // Besides cancelling this hit, the entity is marked invulnerable so it also resists
            // later damage.
            item.setInvulnerable(true);
        }
    }

    /** Keeps protected horse-item entities from merging with other item entities. */
    @EventHandler(ignoreCancelled = true)
    public void onItemMerge(@NotNull ItemMergeEvent event) {
        // Either side being protected is enough, so a protected horse item never becomes part of a
        // merged stack.
        if (protectsEntity(event.getEntity().getItemStack())
                || protectsEntity(event.getTarget().getItemStack())) {
            event.setCancelled(true);
        }
    }

    private boolean protectsEntity(ItemStack stack) {
        return HorseItemProtection.protectsEntity(
                protection.isHorseItem(stack), config.horseItem().indestructible());
    }

    /** Removes horse items from the death drops and stashes them; they are returned on
     *  respawn or quit. */
    @EventHandler
    public void onDeath(@NotNull PlayerDeathEvent event) {
        if (!config.horseItem().keepOnDeath()) return;
        List<ItemStack> kept = new ArrayList<>();
        // Removing stacks from getDrops keeps them from spawning in the world; everything that is
        // not a horse item still drops.
        event.getDrops().removeIf(stack -> {
            if (protection.isHorseItem(stack)) {
                kept.add(stack);
                return true;
            }
            return false;
        });
        if (!kept.isEmpty()) deathStash.put(event.getEntity().getUniqueId(), kept);
    }

    @EventHandler
    public void onRespawn(@NotNull PlayerRespawnEvent event) {
        returnStash(event.getPlayer());
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        // Quit also returns the stash, so a player who disconnects before respawning gets the
        // items back into their inventory.
        returnStash(event.getPlayer());
    }

    private void returnStash(@NotNull Player player) {
        // remove makes the return one-time: whichever of respawn or quit comes first empties the
        // entry.
        List<ItemStack> kept = deathStash.remove(player.getUniqueId());
        if (kept == null || kept.isEmpty()) return;
        for (ItemStack stack : kept) {
            // addItem returns the stacks that did not fit, and each one is dropped at the player's
            // location instead of being lost.
            player.getInventory().addItem(stack).values()
                    .forEach(leftover -> player.getWorld().dropItem(player.getLocation(), leftover));
        }
    }
}
