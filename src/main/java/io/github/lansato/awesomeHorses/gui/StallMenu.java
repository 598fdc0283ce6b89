package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ContentArea;
import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuId;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.gui.StallAction;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.SlotCapacity;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.MountIcon;
import io.github.lansato.awesomeHorses.item.MountLore;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.Rarity;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSettingsRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSlotRepository;
import io.github.lansato.awesomeHorses.util.ItemGlint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * The mount stall: a paged, layout-driven window over a player's mounts waiting in the stall.
 *
 * <p>The window is a concrete {@link StallHolder} built from a {@link MenuLayout} resolved per
 * viewer by the {@link MenuLayoutService}, falling back to {@link DefaultStallLayout} when nothing
 * is resolved. The content slots come from the layout's {@link ContentArea} mask; mounts are
 * filtered and ordered by the viewer's {@link StallSort}, followed by empty markers for unlocked
 * slots and locked markers beyond them.
 *
 * <p>Injured mounts that recover over time have their remaining time re-rendered every second
 * while the stall stays the viewer's open window.
 */
public final class StallMenu {

    /** 20 ticks = one countdown step (1 second). */
    private static final long COUNTDOWN_PERIOD_TICKS = 20L;

    private final JavaPlugin plugin;
    private final MountRepository mounts;
    private final PlayerSlotRepository playerSlots;
    private final PlayerSettingsRepository playerSettings;
    private final MountService mountService;
    private final ConfigService config;
    private final MessageService messages;
    private final MountLore mountLore;
    private final MenuLayoutService layoutService;
    private final MenuItemRenderer itemRenderer;

    /** viewer -> running injury-countdown task (replaced on each rebuild, stopped when the stall is left). */
    private final Map<UUID, BukkitTask> injuryCountdowns = new HashMap<>();

    /**
     * Builds the stall over every collaborator it needs.
     *
     * @param plugin plugin, for scheduling
     * @param mounts mount repository (the stall contents)
     * @param playerSlots per-player extra slot grants
     * @param playerSettings persisted per-player sort preference
     * @param mountService summoned and injury state of each mount
     * @param config the mount ceiling and the default slot count
     * @param messages localized copy for every label
     * @param mountLore builds each stall icon's stat lore
     * @param layoutService resolves the layout per viewer
     * @param itemRenderer renders layout item templates
     */
    public StallMenu(
            @NotNull final JavaPlugin plugin,
            @NotNull final MountRepository mounts,
            @NotNull final PlayerSlotRepository playerSlots,
            @NotNull final PlayerSettingsRepository playerSettings,
            @NotNull final MountService mountService,
            @NotNull final ConfigService config,
            @NotNull final MessageService messages,
            @NotNull final MountLore mountLore,
            @NotNull final MenuLayoutService layoutService,
            @NotNull final MenuItemRenderer itemRenderer) {
        this.plugin = plugin;
        this.mounts = mounts;
        this.playerSlots = playerSlots;
        this.playerSettings = playerSettings;
        this.mountService = mountService;
        this.config = config;
        this.messages = messages;
        this.mountLore = mountLore;
        this.layoutService = layoutService;
        this.itemRenderer = itemRenderer;
    }

    /**
     * Opens the stall for {@code viewer}, using their persisted sort preference.
     *
     * @param viewer the player looking into the stall
     * @param page zero-based page to show
     */
    public void open(@NotNull final Player viewer, final int page) {
        // The id is read once, up front, so the async task works only with this plain value.
        final UUID uuid = viewer.getUniqueId();
        // The preference comes off disk; read it (with the owned mounts and slot grants) on the
        // async pool, then build the inventory back on the main thread.
        this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
            // A missing or unrecognised persisted key falls back to DEFAULT, so a stale preference
            // still opens the stall.
            final StallSort sort = this.playerSettings.getStallSort(uuid)
                    .flatMap(StallSort::fromKey)
                    .orElse(StallSort.DEFAULT);
            final List<Mount> owned = this.mounts.findByOwner(uuid);
            final int extraSlots = this.playerSlots.getExtraSlots(uuid);
            // Building and opening the inventory happens back on the main thread; only the
            // repository reads run async.
            this.plugin.getServer().getScheduler().runTask(this.plugin,
                    () -> build(viewer, page, sort, owned, extraSlots));
        });
    }

    /**
     * Opens the stall with an explicit sort.
     *
     * @param viewer the player looking into the stall
     * @param page zero-based page to show
     * @param sort the ordering to apply
     */
    public void open(@NotNull final Player viewer, final int page, @NotNull final StallSort sort) {
        // Same async-read, main-thread-build split as the other open, but the given sort is used
        // and no preference is read.
        this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
            final List<Mount> owned = this.mounts.findByOwner(viewer.getUniqueId());
            final int extraSlots = this.playerSlots.getExtraSlots(viewer.getUniqueId());
            this.plugin.getServer().getScheduler().runTask(this.plugin,
                    () -> build(viewer, page, sort, owned, extraSlots));
        });
    }

    /** Main-thread part: filter + sort the already-loaded mounts, then render. */
    private void build(final Player viewer, final int requestedPage, final StallSort sort,
            final List<Mount> owned, final int extraSlots) {
        final String language = this.messages.resolveLanguage(viewer);
        // Resolve the layout (or the built-in default); a layout without a content area borrows the
        // default layout's.
        final MenuLayout layout = this.layoutService.resolve(MenuId.STALL, viewer)
                .orElseGet(() -> DefaultStallLayout.build(this.messages, language));
        // A layout that declares no content area still gets the default layout's mask and markers.
        final ContentArea stallContent = layout.content() != null
                ? layout.content()
                : DefaultStallLayout.build(this.messages, language).content();
        // At least one row: a layout with 0 rows still yields 9 slots; 3 rows gives 27. It is
        // always a multiple of 9.
        final int size = Math.max(9, layout.rows() * 9);
        // Mask entries outside the inventory are left out, so no mount is paged onto one.
        final int[] contentMask = Arrays.stream(stallContent.mask()).filter(slot -> slot >= 0 && slot < size).toArray();
        final int perPage = contentMask.length;

        final List<Mount> inStall = new ArrayList<>();
        for (final Mount m : owned) {
            if (m.getAnchor() == MountAnchor.STALL) {
                inStall.add(m);
            }
        }
        // visible is a copy, so the favorites filter and the sort never touch inStall, which feeds
        // the statistics item.
        final List<Mount> visible = new ArrayList<>(inStall);
        if (sort.favoritesOnly()) {
            visible.removeIf(m -> !m.isFavorite());
        }
        // DEFAULT and FAVORITES carry no comparator and keep the order the repository returned.
        if (sort.comparator() != null) {
            visible.sort(sort.comparator());
        }

        final int unlocked = unlockedSlots(viewer, extraSlots);
        final int total = paginatedSlotCount(visible.size(), unlocked, this.config.getMaxMountsPerPlayer());
        // Ceiling division, never below one page. For example, 30 slots over a 28-slot mask give 2
        // pages, and 0 slots still give 1.
        final int pages = Math.max(1, (total + perPage - 1) / perPage);
        // Clamps the request into 0..pages-1: asking for page 5 of 2 shows page 1, and a negative
        // page shows page 0.
        final int page = Math.max(0, Math.min(requestedPage, pages - 1));
        final boolean hasNext = page < pages - 1;

        // These maps are handed to the holder empty; renderContent and renderChrome fill them
        // afterwards.
        final Map<Integer, Mount> slotMounts = new HashMap<>();
        final Map<Integer, StallAction> actionSlots = new HashMap<>();
        final Map<Integer, Integer> contentGlobalIndex = new HashMap<>();
        final StallHolder holder = new StallHolder(page, hasNext, sort, unlocked, slotMounts, actionSlots,
                contentGlobalIndex);
        final Inventory inventory = Bukkit.createInventory(holder, size, title(layout, language, page, pages));
        // Bound before rendering, because the countdown task later writes through
        // holder.getInventory().
        holder.setInventory(inventory);

        // Order matters: filler is painted over content, then chrome over both, so on a shared
        // slot the later item is the one shown.
        renderContent(inventory, stallContent, contentMask, page, perPage, unlocked, visible,
                language, size, slotMounts, contentGlobalIndex);
        renderFiller(inventory, layout, size);
        renderChrome(inventory, layout, size, page, hasNext, sort, inStall, language, actionSlots);
        viewer.openInventory(inventory);
        // Started after openInventory, so the first tick's holder check sees this window as the
        // open one.
        startInjuryCountdown(viewer, holder, language, slotMounts);
    }

    /**
     * Starts the per-second injury-countdown re-render while {@code viewer} has the stall
     * front-most. Only mounts that are injured and recover over time (not by revive item) are
     * ticked. The task stops itself once the open window is no longer this holder's or nothing
     * is still ticking.
     */
    private void startInjuryCountdown(final Player viewer, final StallHolder holder,
            final String language, final Map<Integer, Mount> slotMounts) {
        final UUID viewerId = viewer.getUniqueId();
        // Replaces any earlier task for this viewer, so a rebuild never leaves two timers on one
        // player.
        stopCountdown(viewerId);
        // Only slots injured at build time are ticked; a mount injured later is picked up on the
        // next rebuild.
        final List<Integer> ticking = new ArrayList<>();
        for (final Map.Entry<Integer, Mount> entry : slotMounts.entrySet()) {
            final Mount m = entry.getValue();
            if (this.mountService.isInjured(m) && !this.mountService.requiresReviveItem(m)) {
                ticking.add(entry.getKey());
            }
        }
        if (ticking.isEmpty()) {
            return;
        }
        final BukkitTask task = this.plugin.getServer().getScheduler().runTaskTimer(this.plugin, () -> {
            // Compared by identity: any rebuild creates a new holder, so the old task ends even if
            // a stall is still open.
            if (viewer.getOpenInventory().getTopInventory().getHolder() != holder) {
                stopCountdown(viewerId);
                return;
            }
            boolean anyLeft = false;
            for (final int slot : ticking) {
                final Mount m = slotMounts.get(slot);
                if (m == null) {
                    continue;
                }
                // Re-rendered even once recovered, so the final tick drops the countdown line from
                // the icon.
                holder.getInventory().setItem(slot, icon(m, language));
                if (this.mountService.isInjured(m) && !this.mountService.requiresReviveItem(m)) {
                    anyLeft = true;
                }
            }
            // The timer ends itself when no ticked mount is still recovering over time.
            if (!anyLeft) {
                stopCountdown(viewerId);
            }
        }, COUNTDOWN_PERIOD_TICKS, COUNTDOWN_PERIOD_TICKS);
        this.injuryCountdowns.put(viewerId, task);
    }

    /**
     * Does nothing when no task is registered for the viewer.
     */
    private void stopCountdown(@NotNull final UUID viewerId) {
        final BukkitTask task = this.injuryCountdowns.remove(viewerId);
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Fills the declared content slots for {@code page}: a mount icon while mounts remain, then the
     * empty marker for unlocked slots and the locked marker beyond them. Each in-range content slot
     * is recorded in {@code contentGlobalIndex} with its global index, and each mount slot in
     * {@code slotMounts}.
     */
    private void renderContent(final Inventory inv, final ContentArea stallContent, final int[] contentMask,
            final int page, final int perPage, final int unlocked, final List<Mount> visible,
            final String language, final int size, final Map<Integer, Mount> slotMounts,
            final Map<Integer, Integer> contentGlobalIndex) {
        // Each marker is rendered once and cloned per slot, so no two slots share one stack.
        final ItemStack emptyMarker = stallContent.emptyState() != null
                ? this.itemRenderer.render(stallContent.emptyState())
                : null;
        final ItemStack lockedMarker = stallContent.lockedState() != null
                ? this.itemRenderer.render(stallContent.lockedState())
                : null;
        for (int i = 0; i < perPage; i++) {
            final int slot = contentMask[i];
            // A mask entry outside the inventory is skipped; build() has already left such entries out.
            if (slot < 0 || slot >= size) {
                continue;
            }
            // For example, page 1 of a 28-slot mask, position 3, gives global index 31.
            final int globalIndex = page * perPage + i;
            contentGlobalIndex.put(slot, globalIndex);
            // Three bands in order: mounts, then empty markers up to unlocked, then locked
            // markers. Mounts past the unlocked count still show as mounts.
            if (globalIndex < visible.size()) {
                final Mount mount = visible.get(globalIndex);
                inv.setItem(slot, icon(mount, language));
                slotMounts.put(slot, mount);
            } else if (globalIndex < unlocked) {
                if (emptyMarker != null) {
                    inv.setItem(slot, emptyMarker.clone());
                }
            } else if (lockedMarker != null) {
                inv.setItem(slot, lockedMarker.clone());
            }
        }
    }

    /**
     * Paints the layout's filler item into every in-range filler slot, one rendered item cloned
     * across them all.
     */
    private void renderFiller(final Inventory inv, final MenuLayout layout, final int size) {
        final ItemTemplate fillerIcon = layout.fillerItem();
        if (fillerIcon == null) {
            return;
        }
        // Rendered once, then cloned per slot.
        final ItemStack base = this.itemRenderer.render(fillerIcon);
        for (final int slot : layout.fillerSlots()) {
            if (slot >= 0 && slot < size) {
                inv.setItem(slot, base.clone());
            }
        }
    }

    /**
     * Places the layout's chrome at its declared slots and records the action at each; a slot
     * outside the inventory is skipped. The page buttons show only when there is a page to move to.
     */
    private void renderChrome(final Inventory inv, final MenuLayout layout, final int size, final int page,
            final boolean hasNext, final StallSort sort, final List<Mount> inStall,
            final String language, final Map<Integer, StallAction> actionSlots) {
        final Integer prevSlot = layout.slot(StallAction.PREVIOUS_PAGE);
        // A hidden page button gets no entry in actionSlots, so that slot has no action.
        if (prevSlot != null && inRange(prevSlot, size) && page > 0) {
            inv.setItem(prevSlot, this.itemRenderer.render(layout.icon(StallAction.PREVIOUS_PAGE)));
            actionSlots.put(prevSlot, StallAction.PREVIOUS_PAGE);
        }
        final Integer nextSlot = layout.slot(StallAction.NEXT_PAGE);
        if (nextSlot != null && inRange(nextSlot, size) && hasNext) {
            inv.setItem(nextSlot, this.itemRenderer.render(layout.icon(StallAction.NEXT_PAGE)));
            actionSlots.put(nextSlot, StallAction.NEXT_PAGE);
        }
        final Integer sortSlot = layout.slot(StallAction.SORT_CYCLE);
        if (sortSlot != null && inRange(sortSlot, size)) {
            inv.setItem(sortSlot, sortItem(layout.icon(StallAction.SORT_CYCLE), sort, language));
            actionSlots.put(sortSlot, StallAction.SORT_CYCLE);
        }
        // The statistics item is display-only, so no action is recorded for it.
        final Integer statsSlot = layout.slot(StallAction.STATISTICS);
        if (statsSlot != null && inRange(statsSlot, size)) {
            inv.setItem(statsSlot,
                    statsItem(layout.icon(StallAction.STATISTICS), StallStats.from(inStall), language));
        }
    }

    /** True when {@code slot} is a legal slot of an inventory with {@code size} slots. */
    private boolean inRange(final int slot, final int size) {
        return slot >= 0 && slot < size;
    }

    private String title(final MenuLayout layout, final String language, final int page, final int pages) {
        // The title shows a 1-based page: page 0 of 3 reads as 1 of 3.
        final Map<String, String> placeholders = Map.of(
                "page", Integer.toString(page + 1),
                "total", Integer.toString(pages));
        // A layout title template takes precedence over the stall.title message.
        final Component title = layout.titleTemplate() != null
                ? this.messages.render(layout.titleTemplate(), placeholders)
                : this.messages.component(language, "stall.title", placeholders);
        return legacy(title);
    }

    /**
     * Renders one stall entry: the mount's display name and lore, favorite / summoned / injured
     * lines, the click hints, and a glint when the mount is summoned, injured or a favorite.
     */
    private ItemStack icon(final Mount m, final String language) {
        final boolean summoned = this.mountService.summoned(m.getId()) != null;
        final boolean injured = this.mountService.isInjured(m);
        ItemStack item = MountIcon.base(m);

        final ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(legacy(MountDisplay.name(m, this.config)));

        final List<String> lore = new ArrayList<>();
        for (final Component line : this.mountLore.build(m, language)) {
            lore.add(legacy(line));
        }
        // A blank line separates the stat lore from the status lines and hints.
        lore.add(" ");
        if (m.isFavorite()) {
            lore.add(legacy(this.messages.component(language, "stall.favorite", Map.of())));
        }
        if (summoned) {
            lore.add(legacy(this.messages.component(language, "stall.summoned", Map.of())));
        }
        if (injured) {
            // Either only a revive item helps, or the remaining recovery time is shown.
            if (this.mountService.requiresReviveItem(m)) {
                lore.add(legacy(this.messages.component(language, "stall.injured-item-only", Map.of())));
            } else {
                final String seconds = Long.toString(this.mountService.injuredSecondsRemaining(m));
                lore.add(legacy(this.messages.component(language, "stall.injured",
                        Map.of("seconds", seconds))));
            }
        }
        lore.add(legacy(this.messages.component(language, "stall.hint", Map.of())));
        lore.add(legacy(this.messages.component(language, "stall.hint-options", Map.of())));
        lore.add(legacy(this.messages.component(language, "stall.hint-take", Map.of())));
        meta.setLore(lore);
        // Any one of the three states is enough for the glint.
        if (summoned || injured || m.isFavorite()) {
            ItemGlint.apply(meta);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * How many content slots the stall spans across all pages: enough for every listed mount and
     * every unlocked slot, plus one more (locked) slot unless the viewer is at the configured cap.
     *
     * @param mounts mounts listed in the stall (after any favorites-only filter)
     * @param unlocked slots the viewer currently has unlocked
     * @param maxPerPlayer configured ceiling; negative = unlimited
     * @return slots to render across all pages
     */
    static int paginatedSlotCount(final int mounts, final int unlocked, final int maxPerPlayer) {
        // Examples: 5 mounts, 3 unlocked, cap 10 gives 5. 2 mounts, 3 unlocked, cap 10 gives 4
        // (one locked slot). 2 mounts, 3 unlocked, cap 3 gives 3. With a negative cap the viewer
        // is never at the cap.
        int total = Math.max(mounts, unlocked);
        final boolean atCap = maxPerPlayer >= 0 && unlocked >= maxPerPlayer;
        if (!atCap) {
            // Show one locked slot past the unlocked ones.
            total = Math.max(total, unlocked + 1);
        }
        return total;
    }

    /**
     * Slots the viewer may fill, from the configured default, the viewer's granted permissions and
     * the persisted extra slots.
     *
     * @param player the viewer
     * @param grantSlots persisted extra slots for this player
     * @return slots available to this viewer
     */
    private int unlockedSlots(final Player player, final int grantSlots) {
        final List<String> granted = new ArrayList<>();
        for (final PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            // Only permissions granted as true count; negated entries are left out.
            if (info.getValue()) {
                granted.add(info.getPermission());
            }
        }
        return SlotCapacity.unlocked(granted, this.config.getStallDefaultSlots(), grantSlots);
    }

    /** The statistics item: the layout's base stack plus this stall's numbers. */
    private ItemStack statsItem(@NotNull final ItemTemplate stats, final StallStats data, final String language) {
        final ItemStack item = this.itemRenderer.render(stats);
        final ItemMeta meta = item.getItemMeta();
        final List<String> lore = new ArrayList<>();
        lore.add(legacy(this.messages.component(language, "stall.stats.total",
                Map.of("count", Integer.toString(data.total())))));
        lore.add(legacy(this.messages.component(language, "stall.stats.highest-level",
                Map.of("level", Integer.toString(data.highestLevel())))));
        lore.add(legacy(this.messages.component(language, "stall.stats.blocks",
                Map.of("blocks", Long.toString(data.totalBlocks())))));
        lore.add(" ");
        // One line per rarity in declaration order, zero counts included.
        for (final Rarity rarity : Rarity.values()) {
            lore.add(legacy(this.messages.component(language, "stall.stats.rarity-line",
                    Map.of("count", Integer.toString(data.count(rarity))),
                    Map.of("rarity", this.messages.rarityName(language, rarity)))));
        }
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /** The sort button: the layout's base stack, shown with the current mode and a click hint. */
    private ItemStack sortItem(@NotNull final ItemTemplate sortItem, final StallSort current, final String language) {
        final ItemStack item = this.itemRenderer.render(sortItem);
        final ItemMeta meta = item.getItemMeta();
        final List<String> lore = new ArrayList<>();
        // The mode label is looked up as "stall.sort." plus the key, so each StallSort value needs
        // a matching message.
        lore.add(legacy(this.messages.component(language, "stall.nav.sort.current", Map.of(),
                Map.of("mode", this.messages.component(language, "stall.sort." + current.key(), Map.of())))));
        lore.add(" ");
        lore.add(legacy(this.messages.component(language, "stall.nav.sort.hint", Map.of())));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private String legacy(final Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
