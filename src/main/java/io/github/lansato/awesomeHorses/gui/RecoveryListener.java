package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.SlotCapacity;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSlotRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Click/drag handling for the Admin Mount Recovery menu: protects the GUI, pages, and recovers an
 * item-anchored mount back to the target's stall. A full stall (by the target's unlocked stall
 * slots) blocks the recover and tells the admin.
 */
public final class RecoveryListener implements Listener {

    private final JavaPlugin plugin;
    private final MountRepository mounts;
    private final PlayerSlotRepository playerSlots;
    private final MountService mountService;
    private final MessageService messages;
    private final ConfigService config;
    private final RecoveryMenu recoveryMenu;

    public RecoveryListener(@NotNull JavaPlugin plugin,
                            @NotNull MountRepository mounts,
                            @NotNull PlayerSlotRepository playerSlots,
                            @NotNull MountService mountService,
                            @NotNull MessageService messages,
                            @NotNull ConfigService config,
                            @NotNull RecoveryMenu recoveryMenu) {
        this.plugin = plugin;
        this.mounts = mounts;
        this.playerSlots = playerSlots;
        this.mountService = mountService;
        this.messages = messages;
        this.config = config;
        this.recoveryMenu = recoveryMenu;
    }

    @EventHandler
    public void onClick(@NotNull InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof RecoveryHolder holder)) {
            return;
        }
        // Cancelled before any other check, so no click of any kind, including a shift-click from
        // the admin's own inventory, moves items into or out of the listing.
        event.setCancelled(true); // never let the listing be taken or shuffled
        if (!(event.getWhoClicked() instanceof Player admin)) {
            return;
        }
        int rawSlot = event.getRawSlot();
        // A negative raw slot lies outside the window. Slots at or above the top size belong to
        // the admin's own inventory.
        if (rawSlot < 0 || rawSlot >= event.getView().getTopInventory().getSize()) {
            return; // the admin's own inventory — cancelled above, ignored here
        }

        // Page navigation — geometry lives in RecoveryMenu.
        if (rawSlot == RecoveryMenu.SLOT_PREVIOUS && holder.page() > 0) {
            recoveryMenu.open(admin, holder.targetOwner(), holder.targetName(), holder.page() - 1);
            return;
        }
        if (rawSlot == RecoveryMenu.SLOT_NEXT && holder.hasNextPage()) {
            recoveryMenu.open(admin, holder.targetOwner(), holder.targetName(), holder.page() + 1);
            return;
        }

        UUID mountId = holder.mountAt(rawSlot);
        if (mountId == null) {
            return; // empty slot or the info book
        }
        recover(admin, holder, mountId);
    }

    @EventHandler
    public void onDrag(@NotNull InventoryDragEvent event) {
        if (!(event.getInventory().getHolder() instanceof RecoveryHolder)) {
            return;
        }
        int topSize = event.getView().getTopInventory().getSize();
        for (int rawSlot : event.getRawSlots()) {
            // A drag touching any listing slot is cancelled as a whole. Drags entirely within the
            // admin's own inventory are allowed.
            if (rawSlot < topSize) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private void recover(Player admin, RecoveryHolder holder, UUID mountId) {
        UUID owner = holder.targetOwner();
        String ownerName = holder.targetName();
        int page = holder.page();
        // The repository reads run off the main thread. Owner, name and page are copied from the
        // holder first.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            // Still that owner's, still on an item?
            Mount mount = mounts.findById(mountId).orElse(null);
            // Rechecked because the listing may be stale. The mount may have been recovered,
            // deleted, given to another owner or re-anchored since the menu was built.
            boolean valid = mount != null && mount.getOwnerUuid().equals(owner)
                    && mount.getAnchor() == MountAnchor.ITEM;
            int stallCount = mounts.countByOwnerAndAnchor(owner, MountAnchor.STALL);
            int extraSlots = playerSlots.getExtraSlots(owner);
            plugin.getServer().getScheduler().runTask(plugin, () ->
                    applyRecover(admin, mount, valid, stallCount, extraSlots, owner, ownerName, page));
        });
    }

    private void applyRecover(Player admin, Mount mount, boolean valid, int stallCount, int extraSlots,
                              UUID owner, String ownerName, int page) {
        if (!valid) {
            // Refresh so the stale entry is gone.
            messages.send(admin, "recover.failed");
            recoveryMenu.open(admin, owner, ownerName, page);
            return;
        }

        // Runs on the main thread, where the Bukkit player lookup belongs. An offline target
        // yields null, so only the default and extra slots count toward capacity.
        int unlocked = unlockedFor(Bukkit.getPlayer(owner), extraSlots);
        if (!SlotCapacity.hasFreeStallSlot(unlocked, stallCount)) {
            messages.send(admin, "recover.no-slot", Map.of("player", ownerName));
            return;
        }

        // The live entity is removed, and a summoned mount's live record is the one anchored to
        // the stall.
        Mount target = StallListener.despawnToStall(mountService, mount);

        // The asynchronous save works on a copy, so later main-thread changes to the mount cannot
        // leak into the write. The refresh lists ITEM-anchored mounts only and reopens after the
        // save, so the recovered entry is gone from it.
        Mount snapshot = target.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            mounts.save(snapshot);
            plugin.getServer().getScheduler().runTask(plugin, () -> recoveryMenu.open(admin, owner, ownerName, page));
        });

        messages.send(admin, "recover.done", Map.of("player", ownerName),
                Map.of("mount", MountDisplay.name(target, config)));
    }

    /**
     * The target's unlocked stall slots from the default and extra slots, plus live permissions
     * when the target is online.
     */
    private int unlockedFor(Player onlineOwner, int extraSlots) {
        List<String> granted = new ArrayList<>();
        if (onlineOwner != null) {
            for (PermissionAttachmentInfo info : onlineOwner.getEffectivePermissions()) {
                // Permissions set to false are left out. Only granted nodes can unlock stall
                // slots.
                if (info.getValue()) {
                    granted.add(info.getPermission());
                }
            }
        }
        return SlotCapacity.unlocked(granted, config.getStallDefaultSlots(), extraSlots);
    }
}
