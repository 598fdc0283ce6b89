package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.api.gui.MenuId;
import io.github.lansato.awesomeHorses.api.gui.MenuLayout;
import io.github.lansato.awesomeHorses.api.gui.MenuLayoutService;
import io.github.lansato.awesomeHorses.api.gui.OptionsAction;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.util.ItemGlint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The per-mount submenu: summon, rename, trust, store, favorite, heal/revive, release and back.
 * While the mount is injured and can be revived without an item, a 1 Hz countdown rewrites the
 * revive button from {@link MountService#injuredSecondsRemaining}. Layout (size, per-action slot
 * and icon) comes from the {@link MenuLayoutService}, falling back to the default options layout.
 */
public final class MountOptionsMenu {

    /**
     * Twenty ticks is one second at the server's nominal 20 ticks per second. It is used as both
     * the first delay and the period, so the first rewrite comes one second after opening.
     */
    private static final long COUNTDOWN_PERIOD_TICKS = 20L;

    private final JavaPlugin plugin;
    private final MessageService messages;
    private final ConfigService config;
    private final MountService mountService;
    private final MenuLayoutService layoutService;
    private final MenuItemRenderer itemRenderer;

    /** Where the menu was opened from. */
    public enum Origin { STALL, MANAGEMENT }

    /**
     * Holds at most one countdown per viewer. Starting a new one cancels the previous, so
     * reopening never stacks timers.
     */
    private final Map<UUID, BukkitTask> reviveCountdowns = new HashMap<>();

    public MountOptionsMenu(@NotNull JavaPlugin plugin,
                            @NotNull MessageService messages,
                            @NotNull ConfigService config,
                            @NotNull MountService mountService,
                            @NotNull MenuLayoutService layoutService,
                            @NotNull MenuItemRenderer itemRenderer) {
        this.plugin = plugin;
        this.messages = messages;
        this.config = config;
        this.mountService = mountService;
        this.layoutService = layoutService;
        this.itemRenderer = itemRenderer;
    }

    /** Opens the options menu with the stall as origin. */
    public void open(@NotNull Player viewer, @NotNull Mount mount) {
        open(viewer, mount, /* releaseArmed= */ false, Origin.STALL);
    }

    /** Opens the options menu with a specific origin. */
    public void open(@NotNull Player viewer, @NotNull Mount mount, @NotNull Origin origin) {
        open(viewer, mount, /* releaseArmed= */ false, origin);
    }

    /**
     * Opens the options menu. {@code releaseArmed = true} shows the release button as its
     * confirmation prompt.
     */
    public void open(@NotNull Player viewer, @NotNull Mount mount, boolean releaseArmed, @NotNull Origin origin) {
        String language = messages.resolveLanguage(viewer);
        MenuLayout layout = layoutService.resolve(MenuId.OPTIONS, viewer)
                .orElseGet(() -> DefaultOptionsLayout.build(messages, language));
        // Inventory sizes must be a multiple of nine. At least one row is always used: rows 0 or
        // less gives 9, and rows 3 gives 27.
        int size = Math.max(9, layout.rows() * 9);

        // The place calls below fill this after it is handed to the holder. The countdown later
        // finds the heal slot through the holder.
        Map<Integer, OptionsAction> actionSlots = new HashMap<>();
        MountOptionsHolder holder = new MountOptionsHolder(mount, releaseArmed, origin, actionSlots);

        // The title carries the interpolated mount name.
        Inventory inventory = Bukkit.createInventory(
                holder, size,
                legacy(messages.component(language, "options.title", Map.of(),
                        Map.of("name", MountDisplay.name(mount, config)))));
        // Must be set before the countdown runs, since each tick writes through
        // holder.getInventory().
        holder.setInventory(inventory);

        // Filler goes first, so any action icon placed on a filler slot overwrites it.
        renderFiller(inventory, layout, size);
        // If two actions share a slot, the later call wins both the item and the map entry,
        // because put replaces the earlier action.
        place(inventory, layout, size, actionSlots, OptionsAction.SUMMON);
        place(inventory, layout, size, actionSlots, OptionsAction.RENAME);
        place(inventory, layout, size, actionSlots, OptionsAction.TRUST);
        place(inventory, layout, size, actionSlots, OptionsAction.STORE);
        placeFavorite(inventory, layout, size, actionSlots, mount, language);
        placeHeal(inventory, layout, size, actionSlots, mount, language);
        placeRelease(inventory, layout, size, actionSlots, language, releaseArmed);
        place(inventory, layout, size, actionSlots, OptionsAction.BACK);

        viewer.openInventory(inventory);
        // Started after opening. Its first run is one period later and stops itself unless this
        // holder's inventory is still on top.
        startReviveCountdown(viewer, mount, holder, origin);
    }

    /** Fills every fillable slot with the single shared filler item from the layout. */
    private void renderFiller(Inventory inventory, MenuLayout layout, int size) {
        ItemTemplate fillerItem = layout.fillerItem();
        if (fillerItem == null) {
            return;
        }
        ItemStack filler = itemRenderer.render(fillerItem);
        for (int slot : layout.fillerSlots()) {
            if (inRange(slot, size)) {
                // Each slot gets its own clone rather than one shared stack.
                inventory.setItem(slot, filler.clone());
            }
        }
    }

    /** Renders {@code action}'s icon at its configured slot (skipped if either is missing). */
    private void place(Inventory inventory, MenuLayout layout, int size,
                       Map<Integer, OptionsAction> actionSlots, OptionsAction action) {
        Integer slot = layout.slot(action);
        ItemTemplate icon = layout.icon(action);
        // A slot outside the inventory skips the button silently. A layout with fewer rows than
        // its slots just loses those buttons.
        if (slot == null || icon == null || !inRange(slot, size)) {
            return;
        }
        inventory.setItem(slot, itemRenderer.render(icon));
        actionSlots.put(slot, action);
    }

    /**
     * Favorite restyles its icon for a favorited mount: the "remove" label and a glint.
     */
    private void placeFavorite(Inventory inventory, MenuLayout layout, int size,
                               Map<Integer, OptionsAction> actionSlots, Mount mount, String language) {
        Integer slot = layout.slot(OptionsAction.FAVORITE);
        ItemTemplate icon = layout.icon(OptionsAction.FAVORITE);
        if (slot == null || icon == null || !inRange(slot, size)) {
            return;
        }
        ItemStack item = itemRenderer.render(icon);
        // Only the display name and glint change. Everything else comes from the layout's
        // template.
        if (mount.isFavorite()) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(legacy(label(language, "options.favorite-remove")));
            ItemGlint.apply(meta);
            item.setItemMeta(meta);
        }
        inventory.setItem(slot, item);
        actionSlots.put(slot, OptionsAction.FAVORITE);
    }

    /**
     * Heal shows the revive button while the mount is injured, or the heal icon while its
     * summoned entity is below full health; otherwise the slot stays empty.
     */
    private void placeHeal(Inventory inventory, MenuLayout layout, int size,
                           Map<Integer, OptionsAction> actionSlots, Mount mount, String language) {
        Integer slot = layout.slot(OptionsAction.HEAL);
        if (slot == null || !inRange(slot, size)) {
            return;
        }
        // Injury takes precedence over healing. The revive button is always a totem, whatever the
        // layout's heal icon is.
        if (mountService.isInjured(mount)) {
            inventory.setItem(slot, reviveButton(language, mount));
            actionSlots.put(slot, OptionsAction.HEAL);
        } else if (canHealLiving(mount)) {
            ItemTemplate icon = layout.icon(OptionsAction.HEAL);
            if (icon != null) {
                inventory.setItem(slot, itemRenderer.render(icon));
                actionSlots.put(slot, OptionsAction.HEAL);
            }
        }
    }

    /** Release flips to its red confirm-prompt while armed. */
    private void placeRelease(Inventory inventory, MenuLayout layout, int size,
                              Map<Integer, OptionsAction> actionSlots, String language, boolean releaseArmed) {
        Integer slot = layout.slot(OptionsAction.RELEASE);
        if (slot == null || !inRange(slot, size)) {
            return;
        }
        ItemStack item = releaseArmed
                ? button(Material.RED_CONCRETE, label(language, "options.release-confirm"))
                : itemRenderer.render(layout.icon(OptionsAction.RELEASE));
        inventory.setItem(slot, item);
        actionSlots.put(slot, OptionsAction.RELEASE);
    }

    private boolean inRange(int slot, int size) {
        return slot >= 0 && slot < size;
    }

    /**
     * True only while the mount has a summoned entity below full health. A mount that is not
     * summoned never shows the heal icon.
     */
    private boolean canHealLiving(@NotNull Mount mount) {
        SummonedMount summoned = mountService.summoned(mount.getId());
        return summoned != null && !mountService.isFullHealth(summoned);
    }

    /**
     * The injured-mount button, named from the {@code options.revive} message. The lore carries the
     * remaining seconds ({@code {seconds}}) unless only a revive item can bring the mount back.
     */
    private ItemStack reviveButton(String language, @NotNull Mount mount) {
        ItemStack item = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(legacy(label(language, "options.revive")));
        List<Component> loreLines;
        if (mountService.requiresReviveItem(mount)) {
            loreLines = messages.componentList(language, "options.revive-lore-item-only", Map.of());
        } else {
            // The value is read at build time. The countdown rebuilds the whole button every
            // second to keep it current.
            String seconds = Long.toString(mountService.injuredSecondsRemaining(mount));
            loreLines = messages.componentList(language, "options.revive-lore", Map.of("seconds", seconds));
        }
        // A null lore list leaves the new totem without lore.
        if (loreLines != null) {
            List<String> lore = new ArrayList<>(loreLines.size());
            for (Component line : loreLines) {
                lore.add(legacy(line));
            }
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Drives the live revive countdown: each second it checks the viewer still has this exact menu
     * open, then rewrites the heal slot with the remaining time — or reopens the menu once the
     * mount is no longer injured. A closed/replaced menu cancels the task.
     */
    private void startReviveCountdown(Player viewer, Mount mount, MountOptionsHolder holder, Origin origin) {
        // Any earlier countdown for this viewer is cancelled even when this menu needs none, for
        // example on a reopen after revival.
        stopCountdown(viewer.getUniqueId());
        // With item-only revival the lore shows no seconds, so there is nothing to refresh.
        if (!mountService.isInjured(mount) || mountService.requiresReviveItem(mount)) {
            return; // not injured, or only a revive item helps — nothing to count down
        }
        int healSlot = holder.slotOf(OptionsAction.HEAL);
        if (healSlot < 0) {
            return; // the layout has no heal button
        }
        String language = messages.resolveLanguage(viewer);
        BukkitTask task = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // Compares identity. Any other menu, including a newer copy of this one, has a
            // different holder, so a stale task ends here.
            if (viewer.getOpenInventory().getTopInventory().getHolder() != holder) {
                stopCountdown(viewer.getUniqueId());
                return;
            }
            if (!mountService.isInjured(mount)) {
                stopCountdown(viewer.getUniqueId());
                // Reopening redraws the heal slot as the heal icon or leaves it empty. The reopen
                // starts a fresh countdown only if the mount is injured again.
                open(viewer, mount, origin);
                return;
            }
            holder.getInventory().setItem(healSlot, reviveButton(language, mount));
        }, COUNTDOWN_PERIOD_TICKS, COUNTDOWN_PERIOD_TICKS);
        // Stored right after scheduling. The task's first run is a full period later, so the entry
        // exists before the task can remove it.
        reviveCountdowns.put(viewer.getUniqueId(), task);
    }

    private void stopCountdown(@NotNull UUID viewerId) {
        BukkitTask task = reviveCountdowns.remove(viewerId);
        if (task != null) {
            task.cancel();
        }
    }

    private Component label(String language, String key) {
        return messages.component(language, key, Map.of());
    }

    private ItemStack button(Material material, Component name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(legacy(name));
        item.setItemMeta(meta);
        return item;
    }

    private String legacy(@Nullable Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
