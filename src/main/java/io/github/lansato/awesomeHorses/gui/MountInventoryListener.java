/*
 * Enforces the layout of mount storage menus, which are recognised by a MountInventoryHolder on
 * the top inventory. Top slots below storageSize are free storage, the remaining top slots are
 * action slots, and the player's own inventory lies past the top size. Clicks and drags are
 * checked first against the viewer's STORAGE access and then against those ranges. On close, the
 * storage slots are serialized into the holder's Mount, which the click path also passes to the
 * management menu, and saved on an async task.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.persistence.MountRepository;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Guards mount storage menus: blocks edits to the non-storage top slots, opens
 * the management menu from the last top slot, and persists the storage on close.
 */
public final class MountInventoryListener implements Listener {
    private final JavaPlugin plugin;
    private final MountRepository mounts;
    private final MountManagementMenu managementMenu;
    private final MountAccessService mountAccess;

    public MountInventoryListener(@NotNull JavaPlugin plugin,
                                  @NotNull MountRepository mounts,
                                  @NotNull MountManagementMenu managementMenu,
                                  @NotNull MountAccessService mountAccess) {
        this.plugin = plugin;
        this.mounts = mounts;
        this.managementMenu = managementMenu;
        this.mountAccess = mountAccess;
    }

    @EventHandler
    public void onClick(@NotNull InventoryClickEvent event) {
        if (event.getInventory().getHolder() instanceof MountInventoryHolder holder) {
            // Without STORAGE access the whole click is cancelled, whatever slot it hit, so the
            // menu is read-only for that viewer.
            if (event.getWhoClicked() instanceof Player viewer && !allowsStorage(viewer, holder.mount())) {
                event.setCancelled(true);
                return;
            }
            int topSize = event.getView().getTopInventory().getSize();
            int rawSlot = event.getRawSlot();
            // Example: with storageSize 27 in a 36-slot top inventory, raw slots 0 to 26 and 36
            // and above pass through, and slots 27 to 35 are cancelled.
            if (rawSlot < holder.storageSize() || rawSlot >= topSize) return; // storage or player inventory
            event.setCancelled(true);

            // Only the last top slot, 35 in that example, acts; the management menu is opened on a
            // later tick through the scheduler rather than inside the click handler.
            if (rawSlot == topSize - 1 && event.getWhoClicked() instanceof Player player) {
                plugin.getServer().getScheduler().runTask(plugin,
                        () -> managementMenu.open(player, holder.mount()));
            }
        }
    }

    @EventHandler
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof MountInventoryHolder holder) {
            if (event.getWhoClicked() instanceof Player viewer && !allowsStorage(viewer, holder.mount())) {
                event.setCancelled(true);
                return;
            }
            int topSize = event.getView().getTopInventory().getSize();
            // One action slot anywhere in the drag cancels the whole drag, including the part over
            // storage.
            for (int rawSlot : event.getRawSlots()) {
                if (rawSlot >= holder.storageSize() && rawSlot < topSize) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    private boolean allowsStorage(Player player, Mount mount) {
        return mountAccess.allows(player.getUniqueId(), mount, MountAction.STORAGE);
    }

    @EventHandler
    public void onClose(@NotNull InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof MountInventoryHolder holder) {
            if (event.getPlayer() instanceof Player viewer && !allowsStorage(viewer, holder.mount())) {
                // A viewer without access skips the save, so nothing from their view is written
                // back.
                return;
            }
            // copyOf keeps only the first storageSize slots and drops the action items; if the
            // contents were shorter, it would pad with null.
            ItemStack[] storage = Arrays.copyOf(event.getInventory().getContents(), holder.storageSize());
            Mount mount = holder.mount();
            // An inventory with no items stores null instead of an encoded empty array.
            mount.setInventoryJson(InventorySerialization.hasItems(storage) ? InventorySerialization.toBase64(storage) : null);
            mount.setUpdatedAt(System.currentTimeMillis());
            // The async save receives the value returned by copy(), not the holder's Mount
            // instance.
            Mount snapshot = mount.copy();
            plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> mounts.save(snapshot));
        }
    }
}
