package io.github.lansato.awesomeHorses.integration;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.SlotCapacity;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.gui.InventorySerialization;
import io.github.lansato.awesomeHorses.gui.MountInventoryMenu;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.item.EffectiveStats;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.StorageCapacity;
import io.github.lansato.awesomeHorses.leveling.BondDecay;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.MiniMessage;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import io.github.lansato.awesomeHorses.mount.MountService;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.PlayerSlotRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion exposing the player's mount counts and the stats of the active mount.
 * {@code TemplateService} is used to resolve each mount's growth stats for effective
 * (growth-scaled) values.
 */
public final class AwesomeHorsesExpansion extends PlaceholderExpansion {

    /** Returned by active_* placeholders when the player has no summoned mount. */
    private static final String EMPTY = "-";

    /**
     * Counter-cache lifetime. Scoreboard and tab plugins re-evaluate placeholders frequently, so
     * an uncached lookup would hit the database (and rescan permissions) on every refresh.
     * Displayed counts/slots lag at most this long.
     */
    private static final long CACHE_TTL_MS = 10_000L;

    /** Minimum interval between sweeps of the caches' expired entries. */
    private static final long SWEEP_INTERVAL_MS = 60_000L;

    /**
     * A storage-count entry unused this long is evicted. Storage counts recompute whenever the
     * inventory JSON changes (identity key), so eviction only drops mounts not looked up lately.
     */
    private static final long STORAGE_CACHE_TTL_MS = 300_000L;

    private final MountService mountService;
    private final MessageService messages;
    private final ConfigService config;
    private final TemplateService templates;
    private final ItemCatalog catalog;
    private final MountRepository mounts;
    private final PlayerSlotRepository playerSlots;
    private final String version;

    /** Per-player (count, slots) cache; expired entries are dropped by {@link #sweepCaches()}. */
    private final Map<UUID, Counters> counterCache = new ConcurrentHashMap<>();

    /**
     * Per-mount used-slot cache keyed on {@code mountId}. The count is recomputed only when the
     * persisted inventory JSON changes (compared by identity), so repeated reads of an unchanged
     * inventory pay no Base64/ItemStack work. Bounded by {@link #sweepCaches()}.
     */
    private final Map<UUID, StorageCount> storageCountCache = new ConcurrentHashMap<>();

    /** Rate-limits sweeps of both caches to once per {@code SWEEP_INTERVAL_MS}. */
    private volatile long lastSweepMillis;

    public AwesomeHorsesExpansion(@NotNull MountService mountService, @NotNull MessageService messages,
                                  @NotNull ConfigService config, @NotNull TemplateService templates,
                                  @NotNull ItemCatalog catalog,
                                  @NotNull MountRepository mounts, @NotNull PlayerSlotRepository playerSlots,
                                  @NotNull String version) {
        this.mountService = mountService;
        this.messages = messages;
        this.config = config;
        this.templates = templates;
        this.catalog = catalog;
        this.mounts = mounts;
        this.playerSlots = playerSlots;
        this.version = version;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "awesomehorses";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return version;
    }

    /** Stay registered across {@code /papi reload}. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) {
            return "";
        }
        sweepCaches();

        // Owner-level counters.
        switch (params.toLowerCase(Locale.ROOT)) {
            case "count" -> {
                return Integer.toString(counters(player).count());
            }
            case "slots" -> {
                return Integer.toString(counters(player).slots());
            }
            default -> {
                // fall through to active-mount placeholders
            }
        }

        SummonedMount summoned = mountService.activeMount(player.getUniqueId());
        if (summoned == null) {
            return EMPTY;
        }
        Mount mount = summoned.getMount();
        String language = language(player);

        return switch (params.toLowerCase(Locale.ROOT)) {
            // active_type emits the type's localized MiniMessage name as legacy-§, the same
            // mechanism active_rarity uses.
            case "active_type" -> legacy(messages.component(language, "mount-type." + mount.getType().name(), Map.of()));
            case "active_name" -> name(mount);
            case "active_rarity" -> legacy(messages.rarityName(language, mount.getRarity()));
            case "active_level" -> Integer.toString(mount.getLevel());
            case "active_exp" -> Long.toString(mount.getExp());
            case "active_exp_required" -> Long.toString(expRequired(mount));
            case "active_exp_percent" -> Integer.toString(expPercent(mount));
            case "active_bond" -> Integer.toString(
                    BondDecay.effectiveBond(mount.getBond(), mount.getLastRidden(),
                            System.currentTimeMillis(), config.getBondDecay()));
            case "active_blocks" -> Long.toString(mount.getBlocksWalked());
            // active_speed / active_jump emit the horse's block figures (MountStats).
            case "active_speed" -> decimals(MountStats.speedInBlocksPerSecond(effectiveStats(mount).speed()));
            case "active_jump" -> decimals(MountStats.jumpHeightInBlocks(effectiveStats(mount).jump()));
            case "active_health" -> Long.toString(Math.round(effectiveStats(mount).health()));
            // active_regen: regeneration rate, rendered to 2dp.
            case "active_regen" -> decimals(effectiveStats(mount).regen());
            // active_acceleration is rendered to 2dp; armour and safe-fall as whole numbers
            // (1dp if a non-integer value arrives).
            case "active_acceleration" -> decimals(effectiveStats(mount).acceleration());
            case "active_armor" -> whole(effectiveStats(mount).armor());
            case "active_safe_fall" -> whole(effectiveStats(mount).safeFall());
            // Total slots this mount's storage tab unlocks (the storage item's rows, at most five, times nine).
            case "storage_capacity" -> Integer.toString(storageCapacity(mount));
            // Occupied slots in this mount's storage inventory.
            case "storage_used" -> Integer.toString(storageUsed(mount));
            default -> null;
        };
    }

    private int storageCapacity(Mount mount) {
        return StorageCapacity.slots(MountEquipment.fromJson(mount.getEquipmentJson()), catalog, MountInventoryMenu.MAX_STORAGE_ROWS);
    }

    /**
     * Occupied slots in the mount's storage, decoded from the persisted inventory JSON.
     *
     * <p>The JSON for an unchanged inventory is expected to be the same {@code String} instance,
     * so the count is keyed on {@code ==} and recomputed only when the instance changes. The count
     * is of non-empty slots.
     */
    private int storageUsed(Mount mount) {
        String json = mount.getInventoryJson();
        if (json == null || json.isBlank()) {
            return 0;
        }
        long now = System.currentTimeMillis();
        StorageCount cached = storageCountCache.get(mount.getId());
        if (cached != null && cached.json() == json) {
            // Unchanged JSON — no decode. Refresh the last-used time at most once per minute so
            // a mount still being looked up is not evicted by the sweep.
            if (now - cached.lastUsedMillis() > SWEEP_INTERVAL_MS) {
                storageCountCache.put(mount.getId(), new StorageCount(json, cached.used(), now));
            }
            return cached.used();
        }
        int used = countUsedSlots(json);
        storageCountCache.put(mount.getId(), new StorageCount(json, used, now));
        return used;
    }

    /** Evicts counter entries older than {@link #CACHE_TTL_MS} and storage-count entries unused for {@link #STORAGE_CACHE_TTL_MS}. */
    private void sweepCaches() {
        long now = System.currentTimeMillis();
        if (now - lastSweepMillis < SWEEP_INTERVAL_MS) {
            return;
        }
        lastSweepMillis = now;
        counterCache.values().removeIf(cached -> now - cached.timestamp() > CACHE_TTL_MS);
        storageCountCache.values().removeIf(cached -> now - cached.lastUsedMillis() > STORAGE_CACHE_TTL_MS);
    }

    /** Counts the non-empty slots in a mount-storage inventory payload. */
    private int countUsedSlots(String inventoryJson) {
        try {
            int used = 0;
            for (ItemStack item : InventorySerialization.fromBase64(inventoryJson)) {
                if (item != null && !item.getType().isAir()) {
                    used++;
                }
            }
            return used;
        } catch (IllegalStateException unreadable) {
            return 0;
        }
    }

    /** Stats after growth and per-item modifiers are applied to the horse's base. */
    private EffectiveStats effectiveStats(Mount mount) {
        return EffectiveStats.of(mount, templates.growthFor(mount.getTemplateId()),
                config.rarityGrowthMultiplier(mount.getRarity()), catalog);
    }

    /**
     * EXP required for the next level, or {@code 0} once the mount reaches its template's
     * effective level cap (falling back to the global cap).
     */
    private long expRequired(Mount mount) {
        int cap = templates.maxLevelFor(mount.getTemplateId(), config.getMaxLevel());
        return mount.getLevel() >= cap ? 0L : config.getLevelCurve().expForLevel(mount.getLevel());
    }

    /** Progress toward the next level, 0-100. */
    private int expPercent(Mount mount) {
        long required = expRequired(mount);
        return required <= 0 ? 100 : (int) Math.min(100L, Math.round(100.0 * mount.getExp() / required));
    }

    /**
     * Cached ({@link #CACHE_TTL_MS}) mount count + effective capacity, keeping a scoreboard's
     * own refresh from hitting the database several times per second per player.
     */
    private Counters counters(OfflinePlayer player) {
        UUID id = player.getUniqueId();
        long now = System.currentTimeMillis();
        Counters cached = counterCache.get(id);
        if (cached != null && now - cached.timestamp() <= CACHE_TTL_MS) {
            return cached;
        }
        Counters fresh = new Counters(now, mounts.countByOwner(id), unlockedSlots(player));
        counterCache.put(id, fresh);
        return fresh;
    }

    /**
     * Unlocked stall slots for the player's current permissions plus the persisted extra-slot
     * grant. For an offline player, falls back to the permission-free base plus the same grant.
     */
    private int unlockedSlots(OfflinePlayer player) {
        int extra = playerSlots.getExtraSlots(player.getUniqueId());
        Player online = player.getPlayer();
        if (online == null) {
            return SlotCapacity.unlocked(List.of(), config.getStallDefaultSlots(), extra);
        }
        List<String> granted = new ArrayList<>();
        for (PermissionAttachmentInfo permission : online.getEffectivePermissions()) {
            if (permission.getValue()) {
                granted.add(permission.getPermission());
            }
        }
        return SlotCapacity.unlocked(granted, config.getStallDefaultSlots(), extra);
    }

    /** The player's language, or the default language when offline. */
    private String language(OfflinePlayer player) {
        Player online = player.getPlayer();
        return online != null ? messages.resolveLanguage(online) : config.defaultLanguage();
    }

    /**
     * The display name as plain text — custom name (MiniMessage tags stripped) or the type's name.
     */
    private String name(Mount mount) {
        String raw = mount.getDisplayName();
        if (raw == null || raw.isBlank()) {
            return config.typeName(mount.getType());
        }
        return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(raw));
    }

    /** MiniMessage component → legacy-§ string, for placeholder values. */
    private String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    /** Fixed 2-dp rendering for decimal placeholders. */
    private String decimals(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /** A whole stat as an integer string (armour/safe-fall); 1 dp if a non-integer value ever arrives. */
    private String whole(double value) {
        return value == Math.rint(value) ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    /** Memoized owner-level placeholder results, tagged for TTL checks. */
    private record Counters(long timestamp, int count, int slots) {
    }

    /**
     * Memoized used-slot count for one mount's storage. {@code json} is kept (not just compared) so
     * the identity check holds the previous string alive while cached and a reallocated String can
     * never alias a stale entry. {@code lastUsedMillis} drives the sweep eviction.
     */
    private record StorageCount(String json, int used, long lastUsedMillis) {
    }
}
