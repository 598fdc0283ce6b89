/*
 * Lists, for an admin, one player's item-anchored mounts in a six-row chest, 45 per page, with
 * arrows and an info book on the bottom row. Both public entry points hop to an async task for
 * lookups. loadAndOpen reads and filters the owner's mounts there, and build then creates the
 * inventory on the main thread. build stores the page, whether a next page exists and the mount id
 * at each content slot in a RecoveryHolder. RecoveryListener reads that holder on click, paging
 * via SLOT_PREVIOUS and SLOT_NEXT or recovering the chosen mount.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.MountIcon;
import io.github.lansato.awesomeHorses.item.MountLore;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.util.PlayerResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Admin Mount Recovery: a paginated listing, newest first, of every mount a player owns that is
 * currently anchored to an item ({@code anchor = ITEM}). Clicking an entry recovers the mount back
 * to the player's stall.
 */
public final class RecoveryMenu {

    /**
     * Six rows of nine: the first five rows (slots 0 to 44) hold mount entries and the sixth row
     * holds navigation.
     */
    private static final int SIZE = 54;
    private static final int CONTENT = 45;
    /**
     * Package-private so RecoveryListener can compare a clicked raw slot against them; 45, 49 and
     * 53 are the left end, middle and right end of the bottom row, outside the content range.
     */
    static final int SLOT_PREVIOUS = 45;
    static final int SLOT_INFO = 49;
    static final int SLOT_NEXT = 53;

    private final JavaPlugin plugin;
    private final MountRepository mounts;
    private final MessageService messages;
    private final ConfigService config;
    private final MountLore mountLore;
    private final PlayerResolver playerResolver;

    public RecoveryMenu(@NotNull JavaPlugin plugin,
                        @NotNull MountRepository mounts,
                        @NotNull MessageService messages,
                        @NotNull ConfigService config,
                        @NotNull MountLore mountLore,
                        @NotNull PlayerResolver playerResolver) {
        this.plugin = plugin;
        this.mounts = mounts;
        this.messages = messages;
        this.config = config;
        this.mountLore = mountLore;
        this.playerResolver = playerResolver;
    }

    /** Opens the recovery menu for an offline-capable target, given as a name (resolved async). */
    public void openByName(@NotNull Player admin, @NotNull String targetName, int page) {
        // Name resolution runs off the main thread. An unknown name sends its message back on the
        // main thread, while a hit continues into loadAndOpen on this same async thread.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Optional<PlayerResolver.Resolved> resolved = playerResolver.resolve(targetName);
            if (resolved.isEmpty()) {
                plugin.getServer().getScheduler().runTask(plugin, () ->
                        messages.send(admin, "recover.unknown-player", Map.of("player", targetName)));
                return;
            }
            loadAndOpen(admin, resolved.get().uuid(), resolved.get().name(), page);
        });
    }

    /** Opens the recovery menu for {@code targetOwner}/{@code targetName}, going async for the DB read. */
    public void open(@NotNull Player admin, @NotNull UUID targetOwner, @NotNull String targetName, int page) {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin,
                () -> loadAndOpen(admin, targetOwner, targetName, page));
    }

    /**
     * Both callers run this on an async thread, so the repository read stays off the server tick;
     * only the finished, sorted list is handed to the main thread.
     */
    private void loadAndOpen(Player admin, UUID targetOwner, String targetName, int page) {
        List<Mount> candidates = new ArrayList<>();
        for (Mount mount : mounts.findByOwner(targetOwner)) {
            if (mount.getAnchor() == MountAnchor.ITEM) {
                candidates.add(mount);
            }
        }
        // Larger createdAt comes first, so the newest mount lands in slot 0 of page 0.
        candidates.sort(Comparator.comparingLong(Mount::getCreatedAt).reversed());
        plugin.getServer().getScheduler().runTask(plugin,
                () -> build(admin, targetOwner, targetName, page, candidates));
    }

    private void build(Player admin, UUID targetOwner, String targetName, int requestedPage, List<Mount> candidates) {
        String language = messages.resolveLanguage(admin);
        // Ceiling division with a floor of one page: 100 candidates give (100 + 44) / 45 = 3
        // pages, and none still gives 1, so an empty menu can open.
        int totalPages = Math.max(1, (candidates.size() + CONTENT - 1) / CONTENT);
        // Clamps an out-of-range request to the valid pages. For example, a request for page 5
        // when only 3 pages remain becomes page 2, and a negative request becomes 0.
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
        boolean hasNext = page < totalPages - 1;

        // The holder keeps this same map, so the entries added below are what mountAt returns;
        // slots without an entry read as null.
        Map<Integer, UUID> slotMounts = new HashMap<>();
        RecoveryHolder holder = new RecoveryHolder(targetOwner, targetName, page, hasNext, slotMounts);
        Inventory inventory = Bukkit.createInventory(holder, SIZE,
                legacy(messages.component(language, "recover.title", Map.of(
                        "player", targetName,
                        "page", Integer.toString(page + 1),
                        "total", Integer.toString(totalPages)))));
        holder.setInventory(inventory);

        for (int cell = 0; cell < CONTENT; cell++) {
            // On page 1, cell 0 maps to candidate 45. The loop stops at the first index past the
            // list, leaving the rest of the page empty.
            int globalIndex = page * CONTENT + cell;
            if (globalIndex >= candidates.size()) {
                break;
            }
            Mount mount = candidates.get(globalIndex);
            inventory.setItem(cell, icon(mount, language));
            slotMounts.put(cell, mount.getId());
        }

        // Arrows appear only where paging is possible. The listener also checks page and
        // hasNextPage, so a click on an empty arrow slot falls through to a null mount and does
        // nothing.
        if (page > 0) {
            inventory.setItem(SLOT_PREVIOUS, nav(language, "recover.nav.prev"));
        }
        if (hasNext) {
            inventory.setItem(SLOT_NEXT, nav(language, "recover.nav.next"));
        }
        // The info book shows the count across all pages, not just this one, and its slot has no
        // mount entry.
        inventory.setItem(SLOT_INFO, info(language, candidates.size()));

        admin.openInventory(inventory);
    }

    private ItemStack icon(Mount mount, String language) {
        ItemStack item = MountIcon.base(mount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(legacy(MountDisplay.name(mount, config)));
        List<String> lore = new ArrayList<>();
        for (Component line : mountLore.build(mount, language)) {
            lore.add(legacy(line));
        }
        // A blank spacer line separates the mount's lore from the recover hint.
        lore.add(" ");
        lore.add(legacy(messages.component(language, "recover.hint", Map.of())));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack nav(String language, String key) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(legacy(messages.component(language, key, Map.of())));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack info(String language, int count) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(legacy(messages.component(language, "recover.info",
                Map.of("count", Integer.toString(count)))));
        item.setItemMeta(meta);
        return item;
    }

    private String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
