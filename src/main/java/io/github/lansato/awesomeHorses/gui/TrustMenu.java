/*
 * Builds the paged trust-list inventory for one mount. open reads the trusted ids and resolves
 * names and skin profiles on an async task, sorts them, then build lays out the configured or
 * default trust layout on the main thread. build places player heads in the content slots of the
 * chosen page, then the filler, then the BACK, PREVIOUS_PAGE, ADD and NEXT_PAGE buttons. Each head
 * and button placed is recorded in the slot-to-player and slot-to-action maps given to the
 * TrustHolder that TrustListener reads on click.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ContentArea;
import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuId;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.gui.TrustAction;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.persistence.TrustRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.jetbrains.annotations.NotNull;

/**
 * The trust list menu, driven by the trust menu layout.
 */
public final class TrustMenu {

    private final JavaPlugin plugin;
    private final TrustRepository trusts;
    private final MessageService messages;
    private final ConfigService config;
    private final MenuLayoutService layoutService;
    private final MenuItemRenderer itemRenderer;

    public TrustMenu(@NotNull JavaPlugin plugin, @NotNull TrustRepository trusts,
                     @NotNull MessageService messages, @NotNull ConfigService config,
                     @NotNull MenuLayoutService layoutService, @NotNull MenuItemRenderer itemRenderer) {
        this.plugin = plugin;
        this.trusts = trusts;
        this.messages = messages;
        this.config = config;
        this.layoutService = layoutService;
        this.itemRenderer = itemRenderer;
    }

    /** A trusted player ready to render: id, display name and a name-resolved skin profile. */
    private record TrustedEntry(@NotNull UUID uuid, @NotNull String name, @NotNull PlayerProfile profile) {}

    /**
     * Loads the trusted players asynchronously, then opens {@code page}
     * (clamped to the available pages) on the main thread.
     */
    public void open(@NotNull Player viewer, @NotNull Mount mount, int page, @NotNull MountOptionsMenu.Origin origin) {
        // Runs async because resolveProfile may wait up to five seconds per player, one after
        // another, so a list of N players can take up to 5N seconds before the menu shows.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            Set<UUID> trusted = this.trusts.getTrusted(mount.getId());
            List<TrustedEntry> entries = new ArrayList<>(trusted.size());
            for (UUID id : trusted) {
                OfflinePlayer offline = Bukkit.getOfflinePlayer(id);
                String name = offline.getName() != null ? offline.getName() : id.toString();
                entries.add(new TrustedEntry(id, name, resolveProfile(id, offline.getName())));
            }
            // Sorted by lowercased name with Locale.ROOT, so order does not depend on the server
            // locale; UUID-string fallback names sort among the real ones.
            entries.sort(Comparator.comparing(e -> e.name().toLowerCase(Locale.ROOT)));
            plugin.getServer().getScheduler().runTask(plugin, () ->
                    build(viewer, mount, page, origin, entries));
        });
    }

    private void build(@NotNull Player viewer, @NotNull Mount mount, int requestedPage,
                       @NotNull MountOptionsMenu.Origin origin, @NotNull List<TrustedEntry> entries) {
        String language = messages.resolveLanguage(viewer);
        // With no layout resolved for this viewer, the built-in default trust layout is used.
        MenuLayout layout = layoutService.resolve(MenuId.TRUST, viewer)
                .orElseGet(() -> DefaultTrustLayout.build(messages, language));
        // A layout without a content area borrows the default layout's mask.
        ContentArea contentArea = layout.content() != null ? layout.content()
                : DefaultTrustLayout.build(messages, language).content();
        // At least one row of 9. Rows 3 gives 27 and rows 0 gives 9.
        int size = Math.max(9, layout.rows() * 9);
        // Mask slots that fall outside the inventory are left out, so no entry is paged onto one.
        int[] contentSlots = Arrays.stream(contentArea.mask()).filter(slot -> slot >= 0 && slot < size).toArray();
        int pageSize = contentSlots.length;
        // Ceiling division: 11 entries with 10 slots gives (11 + 9) / 10 = 2 pages. An empty list
        // still yields one page, so the menu opens empty.
        int totalPages = Math.max(1, (entries.size() + pageSize - 1) / pageSize);
        // Clamps into 0 to totalPages - 1. A request for page 5 with 2 pages opens page 1, and -1
        // opens page 0.
        int page = Math.max(0, Math.min(requestedPage, totalPages - 1));
        boolean hasNext = page < totalPages - 1;

        Map<Integer, UUID> slotPlayers = new TreeMap<>();
        Map<Integer, TrustAction> actionSlots = new HashMap<>();
        // The slot maps start empty here and are filled below as heads and buttons are placed.
        TrustHolder holder = new TrustHolder(mount, page, hasNext, origin, slotPlayers, actionSlots);

        Inventory inventory = Bukkit.createInventory(holder, size,
                legacy(messages.component(language, "menu.trust.title", Map.of(),
                        Map.of("name", MountDisplay.name(mount, config)))));
        // The inventory is created with this holder, which is what lets TrustListener match its
        // events by holder type.
        holder.setInventory(inventory);

        // Player heads in the content area, in order.
        for (int i = 0; i < pageSize; i++) {
            int slot = contentSlots[i];
            if (slot < 0 || slot >= size) continue;
            // Entries run straight across pages: page 1 with 10 slots and i = 3 shows entry 13.
            int index = page * pageSize + i;
            if (index >= entries.size()) break;
            TrustedEntry entry = entries.get(index);
            inventory.setItem(slot, head(entry, language));
            slotPlayers.put(slot, entry.uuid());
        }

        // Buttons are placed after the filler, so a button wins any slot both claim.
        renderFiller(inventory, layout, size);
        place(inventory, layout, size, actionSlots, TrustAction.BACK);
        // PREVIOUS_PAGE only appears past page 0 and NEXT_PAGE only when a later page exists; when
        // absent, their slots get no action mapping, so clicks there do nothing.
        if (page > 0) place(inventory, layout, size, actionSlots, TrustAction.PREVIOUS_PAGE);
        place(inventory, layout, size, actionSlots, TrustAction.ADD);
        if (hasNext) place(inventory, layout, size, actionSlots, TrustAction.NEXT_PAGE);

        viewer.openInventory(inventory);
    }

    private void renderFiller(@NotNull Inventory inventory, @NotNull MenuLayout layout, int size) {
        ItemTemplate filler = layout.fillerItem();
        if (filler == null) return;
        ItemStack item = this.itemRenderer.render(filler);
        for (int slot : layout.fillerSlots()) {
            if (slot < 0 || slot >= size) continue;
            // Each slot gets its own copy, so no two slots share one ItemStack.
            inventory.setItem(slot, item.clone());
        }
    }

    private void place(@NotNull Inventory inventory, @NotNull MenuLayout layout, int size,
                       @NotNull Map<Integer, TrustAction> actionSlots, @NotNull TrustAction action) {
        Integer slot = layout.slot(action);
        ItemTemplate template = layout.icon(action);
        // A button with no slot, no icon or a slot outside the inventory is skipped and gets no
        // action mapping.
        if (slot == null || template == null || slot < 0 || slot >= size) return;
        inventory.setItem(slot, this.itemRenderer.render(template));
        actionSlots.put(slot, action);
    }

    /**
     * Resolves a profile with the player's name and skin, waiting up to five seconds for the update.
     * Falls back to the unresolved profile on failure or timeout so the menu still opens.
     */
    private @NotNull PlayerProfile resolveProfile(@NotNull UUID uuid, String name) {
        // Without a known name, the profile is created from the UUID alone.
        PlayerProfile profile = name != null ? Bukkit.createPlayerProfile(uuid, name) : Bukkit.createPlayerProfile(uuid);
        try {
            // update() returns a future; blocking on it is acceptable only because open calls this
            // on an async task.
            return profile.update().get(5, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag so the scheduler thread still sees the interruption.
            Thread.currentThread().interrupt();
            return profile;
        } catch (ExecutionException | TimeoutException ex) {
            // Logged only at FINE level, so a failed lookup does not show at default log settings.
            this.plugin.getLogger().fine("Could not resolve skin for trusted player " + uuid + ": " + ex.getMessage());
            return profile;
        }
    }

    private @NotNull ItemStack head(@NotNull TrustedEntry entry, @NotNull String language) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        if (item.getItemMeta() instanceof SkullMeta meta) {
            meta.setOwnerProfile(entry.profile());
            meta.setDisplayName(legacy(this.messages.component(language, "menu.trust.entry-name",
                    Map.of("player", entry.name()))));
            // Online status is taken when the menu is built and is not refreshed while it stays
            // open.
            boolean online = Bukkit.getPlayer(entry.uuid()) != null;
            List<String> lore = new ArrayList<>();
            lore.add(legacy(this.messages.component(language,
                    online ? "menu.trust.online" : "menu.trust.offline", Map.of())));
            lore.add(legacy(this.messages.component(language, "menu.trust.remove-hint", Map.of())));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private @NotNull String legacy(@NotNull Component component) {
        // Converts to section-sign colour codes, the string form that the Bukkit title,
        // display-name and lore setters take.
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
