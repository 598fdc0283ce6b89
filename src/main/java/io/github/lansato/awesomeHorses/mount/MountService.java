package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.api.event.MountDespawnEvent;
import io.github.lansato.awesomeHorses.api.event.MountSpawnEvent;
import io.github.lansato.awesomeHorses.api.event.MountSummonEvent;
import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.api.model.ModelService;
import io.github.lansato.awesomeHorses.api.stat.StatContributorRegistry;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.core.PermissionLimits;
import io.github.lansato.awesomeHorses.core.Service;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.item.EffectiveStats;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.item.ItemDefinition;
import io.github.lansato.awesomeHorses.leveling.MountLeveling;
import io.github.lansato.awesomeHorses.mount.listener.MountLifecycleListener;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.region.EntryAction;
import io.github.lansato.awesomeHorses.region.RegionAction;
import io.github.lansato.awesomeHorses.region.RegionGuard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Player;
import org.bukkit.entity.SkeletonHorse;
import org.bukkit.entity.Tameable;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The mount engine. Owns summoning, recall and despawn, injury state, per-tick tracking (regen,
 * acceleration, ride distance, leash follow, glider abilities) and claiming of feral mounts.
 */
public final class MountService implements Service {

    /** Tracking task period: every tick. */
    private static final long TRACKING_PERIOD_TICKS = 1L;

    /**
     * Sentinel {@code injuredUntil} for an injury that never expires and is cleared only by a revive
     * item.
     */
    static final long INJURED_INDEFINITELY = Long.MAX_VALUE;

    /** Horizontal follow pace, in blocks per tick (~2.8 blocks/s). */
    private static final double FOLLOW_SPEED = 0.14;

    /** Hop used when something solid blocks the path or the target is higher up. */
    private static final double FOLLOW_JUMP_POWER = 0.50;

    /** Glider ability flag (on the elytra item) — a mid-air second jump. */
    private static final String GLIDER_DOUBLE_JUMP = "DOUBLE_JUMP";

    /** Glider ability flag (on the elytra item) — passive slow-fall. */
    private static final String GLIDER_SLOW_FALL = "SLOW_FALL";

    /** Slow Falling refresh duration, in ticks (~1.5s). */
    private static final int SLOW_FALL_TICKS = 30;

    /** Fallback double-jump base if the mount has no horse jump strength to read. */
    private static final double DOUBLE_JUMP_FALLBACK = 0.50;

    /** Ticks the {@link PotionEffectType#LEVITATION} boost of a double jump lasts. */
    private static final int DOUBLE_JUMP_LEVITATION_TICKS = 6;

    /** Levitation rise per tick for each amplifier step. */
    static final double LEVITATION_STEP_BLOCKS_PER_TICK = 0.05;

    /** Highest potion effect amplifier. */
    private static final int MAX_EFFECT_AMPLIFIER = 255;

    /** Floor for the acceleration speed fraction. */
    private static final double MIN_SPEED_FRACTION = 0.35;

    /** Squared horizontal-movement threshold separating "moving" from "idle". */
    private static final double MOVE_EPSILON_SQUARED = 1.0E-4;

    private final JavaPlugin plugin;
    private final MountKeys keys;
    private final MountRegistry registry;
    private final MountRepository repository;
    private final ConfigService config;
    private final TemplateService templates;
    private final ItemCatalog itemCatalog;
    private final MountAttributeModifiers attributeModifiers;
    private final MountLeveling leveling;
    private final MountStatApplier statApplier;
    private final MountTraits traits = new MountTraits();
    private final MountNativeEquipment nativeEquipment = new MountNativeEquipment();
    private final MountEntityFactory factory;
    private final DespawnPolicy despawnPolicy = new DespawnPolicy();
    private final RegionGuard regionGuard;
    private final StatContributorRegistry statContributors;

    private BukkitTask trackingTask;

    public MountService(@NotNull JavaPlugin plugin, @NotNull MountKeys keys, @NotNull MountRegistry registry,
                        @NotNull MountRepository repository, @NotNull ModelService modelService,
                        @NotNull ConfigService config, @NotNull TemplateService templates,
                        @NotNull ItemCatalog itemCatalog, @NotNull MountAttributeModifiers modifiers,
                        @NotNull RegionGuard regionGuard, @NotNull StatContributorRegistry statContributors) {
        this.plugin = plugin;
        this.keys = keys;
        this.registry = registry;
        this.repository = repository;
        this.config = config;
        this.templates = templates;
        this.itemCatalog = itemCatalog;
        this.attributeModifiers = modifiers;
        this.regionGuard = regionGuard;
        this.statContributors = statContributors;
        this.statApplier = new MountStatApplier();
        this.leveling = new MountLeveling(plugin, repository, config, templates, statApplier);
        this.factory = new MountEntityFactory(keys, modelService, config, templates, itemCatalog, modifiers,
                statApplier, plugin.getLogger());
    }

    /** Wires everything: registers lifecycle listeners, cleans orphans, and starts tracking. */
    @Override
    public void enable() {
        plugin.getServer().getPluginManager().registerEvents(new MountLifecycleListener(this), plugin);
        // The orphan sweep runs before tracking starts, over entities already present.
        removeOrphansInLoadedWorlds();
        trackingTask = plugin.getServer().getScheduler()
                .runTaskTimer(plugin, this::trackingTick, TRACKING_PERIOD_TICKS, TRACKING_PERIOD_TICKS);
    }

    @Override
    public void disable() {
        // Tracking is cancelled before despawning, so no later tick touches removed entities.
        if (trackingTask != null) {
            trackingTask.cancel();
            trackingTask = null;
        }
        despawnAll();
    }

    /** Result of a {@link #summon} call. */
    public enum SummonOutcome {
        SUMMONED,
        RECALLED,
        CANCELLED,
        LIMIT_REACHED,
        REGION_DENIED
    }

    /**
     * Spawns the mount beside the player; an already-out mount is recalled to the player instead.
     * Region rules, the concurrent-summon cap and {@link MountSummonEvent} all apply.
     */
    @NotNull
    public SummonOutcome summon(@NotNull Player player, @NotNull Mount mount, @NotNull Set<UUID> trusted) {
        // Region denial is checked first, so a denied player can't recall either.
        if (!regionGuard.allows(player, player.getLocation(), RegionAction.SUMMON)) {
            return SummonOutcome.REGION_DENIED;
        }
        // A mount already out is recalled. That path bypasses the summon cap and MountSummonEvent.
        if (registry.contains(mount.getId())) {
            recall(player, mount);
            return SummonOutcome.RECALLED;
        }
        if (atSummonLimit(player)) {
            return SummonOutcome.LIMIT_REACHED;
        }
        MountSummonEvent event = new MountSummonEvent(mount, player);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return SummonOutcome.CANCELLED;
        }
        LivingEntity entity = factory.spawn(player.getLocation(), mount);
        // The stored revive fraction is cleared only after spawn, so it affects this one summon
        // only.
        if (mount.getReviveHealthFraction() != null) {
            mount.setReviveHealthFraction(null); // consumed
            persistAsync(mount);
        }
        // Registration comes before MountSpawnEvent, so listeners can already look the mount up.
        registry.register(new SummonedMount(mount, entity, trusted, System.currentTimeMillis()));
        Bukkit.getPluginManager().callEvent(new MountSpawnEvent(mount, entity));
        if (config.isAutoMount()) {
            entity.addPassenger(player);
        }
        return SummonOutcome.SUMMONED;
    }

    /**
     * Concurrent summons allowed for the player — the highest granted
     * {@code awesomehorses.summons.<number>} permission, or the config default.
     */
    public int maxConcurrentSummons(@NotNull Player player) {
        List<String> granted = new ArrayList<>();
        // Only permissions granted as true count. Negated entries are ignored.
        for (PermissionAttachmentInfo info : player.getEffectivePermissions()) {
            if (info.getValue()) {
                granted.add(info.getPermission());
            }
        }
        return PermissionLimits.highest(granted, "awesomehorses.summons.",
                config.getDefaultConcurrentSummons());
    }

    /** True once the player's summoned roster is at their permission-granted concurrent cap. */
    public boolean atSummonLimit(@NotNull Player player) {
        // A cap of 0 blocks every new summon. Recalls are unaffected because summon checks the cap
        // after the recall path.
        return registry.byOwner(player.getUniqueId()).size() >= maxConcurrentSummons(player);
    }

    // region query / level access ------------------------------------------------------------

    /** The mount's live summon, or {@code null} when it isn't summoned. */
    @Nullable
    public SummonedMount summoned(@NotNull UUID mountId) {
        return registry.get(mountId);
    }

    /**
     * Ejects one rider from the mount — the first passenger whose UUID matches — without
     * despawning. Returns true when someone was removed.
     */
    public boolean ejectRider(@NotNull UUID mountId, @NotNull UUID playerId) {
        SummonedMount summoned = registry.get(mountId);
        if (summoned == null) {
            return false;
        }
        for (Entity passenger : summoned.getEntity().getPassengers()) {
            if (passenger.getUniqueId().equals(playerId)) {
                summoned.getEntity().removePassenger(passenger);
                return true;
            }
        }
        return false;
    }

    /** Admin XP credit. */
    public void grantExp(@NotNull SummonedMount summoned, long amount) {
        leveling.addExp(summoned, amount);
    }

    /** Admin level credit. */
    public int grantLevels(@NotNull SummonedMount summoned, int levels) {
        return leveling.addLevels(summoned, levels);
    }

    /** The level cap that applies to this mount (its template's, when set). */
    public int maxLevelFor(@NotNull Mount mount) {
        return templates.maxLevelFor(mount.getTemplateId(), config.getMaxLevel());
    }

    /**
     * Admin absolute-level set on a summoned entity: resets EXP, re-derives the sheet, persists.
     * Returns the mount (empty when the entity is no live Awesome Mount).
     */
    @NotNull
    public Optional<Mount> setMountLevelForEntity(@NotNull LivingEntity entity, int level) {
        SummonedMount summoned = summonedByEntity(entity);
        if (summoned == null) {
            return Optional.empty();
        }
        final Mount mount = summoned.getMount();
        // The level is clamped into [1, cap]: 0 becomes 1, and 999 with a cap of 50 becomes 50.
        mount.setLevel(Math.max(1, Math.min(maxLevelFor(mount), level)));
        mount.setExp(0L);
        statApplier.applyBase(entity, MountStats.from(
                mount, templates.growthFor(mount.getTemplateId()),
                config.rarityGrowthMultiplier(mount.getRarity())));
        persistAsync(mount);
        return Optional.of(mount);
    }
    // endregion

    @Nullable
    public SummonedMount activeMount(@NotNull UUID ownerUuid) {
        List<SummonedMount> owned = registry.byOwner(ownerUuid);
        // With several mounts out, the first entry of byOwner is returned.
        return owned.isEmpty() ? null : owned.get(0);
    }

    /** Replaces the trusted set of a summoned mount. */
    public void updateTrusted(@NotNull UUID mountId, @NotNull Set<UUID> trusted) {
        SummonedMount summoned = registry.get(mountId);
        if (summoned != null) {
            summoned.setTrusted(trusted);
        }
    }

    /** The mount was renamed/cleared while summoned — updates the live nameplate. */
    public void refreshDisplayName(@NotNull UUID mountId, @Nullable String displayName) {
        SummonedMount summoned = registry.get(mountId);
        if (summoned != null) {
            summoned.getMount().setDisplayName(displayName);
            factory.applyDisplayName(summoned.getEntity(), summoned.getMount());
        }
    }

    /** Equipment changed while summoned → re-apply the gear attribute modifiers and native equipment. */
    public void applyEquipment(@NotNull UUID mountId, @NotNull MountEquipment equipment) {
        SummonedMount summoned = registry.get(mountId);
        if (summoned != null) {
            attributeModifiers.apply(summoned.getEntity(), summoned.getMount(), equipment, itemCatalog);
            nativeEquipment.sync(summoned.getEntity(), equipment, itemCatalog);
        }
    }

    /**
     * Whether the mount is currently injured. Any injury stamp in the future counts — the timed
     * bench, or {@link #INJURED_INDEFINITELY} for an item-only revive injury.
     */
    public boolean isInjured(@NotNull Mount mount) {
        Long until = mount.getInjuredUntil();
        // The Long.MAX_VALUE sentinel is never reached by the clock, so an item-only injury always
        // counts as injured.
        return until != null && until > System.currentTimeMillis();
    }

    /** Whether the mount is awaiting a revive item rather than a timed heal. */
    public boolean requiresReviveItem(@NotNull Mount mount) {
        return isItemOnlyInjury(mount.getInjuredUntil());
    }

    /**
     * The {@code injuredUntil} stamp for a fresh injury: the timed bench when the heal timer is
     * live, the indefinite sentinel when it's off.
     *
     * @param now             injury moment's wall-clock millis
     * @param healTimeSeconds the bench duration when healing over time
     */
    static long injuredUntilFor(boolean healOverTime, long now, int healTimeSeconds) {
        // The 1000L literal makes the multiply run in long arithmetic. A heal time of 300 s puts
        // the stamp 300000 ms after now.
        return healOverTime ? now + healTimeSeconds * 1000L : INJURED_INDEFINITELY;
    }

    /** Whether a stamp carries the indefinite sentinel (item-only revive, no timed exit). */
    static boolean isItemOnlyInjury(@Nullable Long injuredUntil) {
        // One side is a primitive long, so the Long is unboxed and compared by value rather than
        // by reference.
        return injuredUntil != null && injuredUntil == INJURED_INDEFINITELY;
    }

    /**
     * Whole seconds left on a timed injury, rounded up; {@code 0} once cleared or for the
     * indefinite sentinel (no countdown to show).
     */
    static long secondsRemaining(@Nullable Long injuredUntil, long now) {
        if (injuredUntil == null || injuredUntil == INJURED_INDEFINITELY) {
            return 0L;
        }
        long remainingMillis = injuredUntil - now;
        // Adding 999 before dividing rounds up to whole seconds: 1500 ms left shows 2, 1000 ms
        // shows 1, and 1 ms still shows 1. Zero or negative remaining time reads as 0.
        return remainingMillis > 0L ? (remainingMillis + 999L) / 1000L : 0L;
    }

    /** Clears the injury so the mount is rideable again. {@code false} if it wasn't injured. */
    public boolean heal(@NotNull Mount mount) {
        if (!isInjured(mount)) {
            return false;
        }
        mount.setInjuredUntil(null);
        persistAsync(mount);
        return true;
    }

    /**
     * Revives an injured mount at a partial health fraction ([0,1]): clears the injury and stashes
     * the fraction for the next summon to apply. {@code false} if the mount wasn't injured.
     */
    public boolean revive(@NotNull Mount mount, double fraction) {
        if (!isInjured(mount)) {
            return false;
        }
        mount.setInjuredUntil(null);
        // The fraction is clamped to [0, 1]: 1.4 is stored as 1.0 and -0.2 as 0.0.
        mount.setReviveHealthFraction(Math.max(0d, Math.min(1d, fraction)));
        persistAsync(mount);
        return true;
    }

    /** Whether the summoned mount is already at full health. */
    public boolean isFullHealth(@NotNull SummonedMount summoned) {
        LivingEntity entity = summoned.getEntity();
        return entity.getHealth() >= maxHealth(entity);
    }

    /**
     * Restores up to {@code amount} hit points on a live mount, returning how much was actually
     * restored — 0 when already full.
     */
    public double healLiving(@NotNull SummonedMount summoned, double amount) {
        LivingEntity entity = summoned.getEntity();
        double current = entity.getHealth();
        // Negative amounts count as 0. Example: current 18, max 20, amount 5 restores 2. Health is
        // written only when the result is positive.
        double restored = Math.min(maxHealth(entity), current + Math.max(0d, amount)) - current;
        if (restored > 0) {
            entity.setHealth(current + restored);
        }
        return restored;
    }

    /** Passive regen: a live mount heals at its composed {@code regen} rate (HP/second). */
    private void applyRegen(SummonedMount summoned, LivingEntity entity) {
        Mount mount = summoned.getMount();
        double regenPerSecond = EffectiveStats.of(mount,
                        templates.growthFor(mount.getTemplateId()),
                        config.rarityGrowthMultiplier(mount.getRarity()), itemCatalog)
                .regen();
        if (regenPerSecond <= 0d) {
            return;
        }
        double current = entity.getHealth();
        double max = maxHealth(entity);
        // Dead (0 HP) and full mounts are skipped, so regen never revives or overfills.
        if (current <= 0d || current >= max) {
            return;
        }
        // Per-tick share — the stat is per second, the tracker runs per tick.
        double healed = regenPerSecond * (TRACKING_PERIOD_TICKS / 20d);
        entity.setHealth(Math.min(max, current + healed));
    }

    private double maxHealth(LivingEntity entity) {
        AttributeInstance attribute = entity.getAttribute(Attribute.MAX_HEALTH);
        // Without a max-health attribute, the current health is the max, so regen and healLiving
        // treat the mount as full.
        return attribute != null ? attribute.getValue() : entity.getHealth();
    }

    /** Whole seconds left on the injury, rounded up; 0 once it's over (or not injured). */
    public long injuredSecondsRemaining(@NotNull Mount mount) {
        return secondsRemaining(mount.getInjuredUntil(), System.currentTimeMillis());
    }

    /** The summoned mount took a fatal hit: it leaves the world and is marked injured. */
    public void handleLethalDamage(@NotNull UUID mountId) {
        // Removing from the registry first means the tracker and other lookups stop seeing the
        // mount before the entity goes.
        SummonedMount summoned = registry.remove(mountId);
        if (summoned == null) {
            return;
        }
        summoned.getEntity().remove();
        Mount mount = summoned.getMount();
        // With heal-over-time off, the stamp is the indefinite sentinel and only a revive item
        // clears it.
        long until = injuredUntilFor(config.isHealOverTime(), System.currentTimeMillis(),
                config.getHealTimeSeconds());
        mount.setInjuredUntil(until);
        persistAsync(mount);
    }

    /** Teleports the summoned mount to the player instead of respawning it. */
    public void recall(@NotNull Player player, @NotNull Mount mount) {
        SummonedMount summoned = registry.get(mount.getId());
        if (summoned != null) {
            summoned.getEntity().teleport(player.getLocation());
            summoned.setLastUsedMillis(System.currentTimeMillis());
        }
    }

    /** Despawns one mount and persists its current state asynchronously. */
    public void despawn(@NotNull UUID mountId) {
        SummonedMount summoned = registry.remove(mountId);
        if (summoned == null) {
            return;
        }
        // The event fires before removal so listeners still see the live entity.
        Bukkit.getPluginManager().callEvent(new MountDespawnEvent(summoned.getMount(), summoned.getEntity()));
        summoned.getEntity().remove();
        persistAsync(summoned.getMount());
    }

    /**
     * Synchronous despawn for the network-mode quit path, a traded mount and a released one: the
     * save runs on the calling thread.
     */
    public void despawnSync(@NotNull UUID mountId) {
        SummonedMount summoned = registry.remove(mountId);
        if (summoned == null) {
            return;
        }
        Bukkit.getPluginManager().callEvent(new MountDespawnEvent(summoned.getMount(), summoned.getEntity()));
        summoned.getEntity().remove();
        Mount mount = summoned.getMount();
        // The save runs on the calling thread so the data is written before the quit completes. An
        // async task might not run in time in network mode.
        mount.setUpdatedAt(System.currentTimeMillis());
        repository.save(mount.copy());
    }

    /**
     * Re-derives a summoned mount's stats from its current sheet, level and equipment.
     * No-op when the mount isn't out.
     */
    public void refreshStats(@NotNull UUID mountId) {
        SummonedMount summoned = registry.get(mountId);
        if (summoned == null) {
            return;
        }
        Mount mount = summoned.getMount();
        statApplier.applyBase(summoned.getEntity(), MountStats.from(
                mount, templates.growthFor(mount.getTemplateId()),
                config.rarityGrowthMultiplier(mount.getRarity())));
        attributeModifiers.apply(summoned.getEntity(), mount,
                MountEquipment.fromJson(mount.getEquipmentJson()),
                itemCatalog);
    }

    /** Despawns every summoned mount and saves its state synchronously — the shutdown path. */
    public void despawnAll() {
        long now = System.currentTimeMillis();
        // Shutdown saves synchronously because async tasks can't be scheduled once the plugin is
        // disabled.
        for (SummonedMount summoned : registry.snapshot()) {
            summoned.getEntity().remove();
            summoned.getMount().setUpdatedAt(now);
            repository.save(summoned.getMount());
        }
        // The registry is cleared after the loop, so every entry saved above is dropped together.
        registry.clear();
    }

    /** Whether the player is currently riding one of this plugin's mounts. */
    public boolean isRidingManagedMount(@NotNull Player player) {
        Entity vehicle = player.getVehicle();
        return vehicle != null && keys.readMountId(vehicle).isPresent();
    }

    /** Whether the player is riding a managed mount or owns a summoned one. */
    public boolean hasManagedPresence(@NotNull Player player) {
        return isRidingManagedMount(player) || !registry.byOwner(player.getUniqueId()).isEmpty();
    }

    /** Applies a matched region's entry policy to the player. True if it acted. */
    public boolean applyRegionEntry(@NotNull Player player,
                                    @NotNull EntryAction action) {
        return switch (action) {
            case NONE -> false;
            case DISMOUNT -> dismountFromManaged(player);
            case DESPAWN -> despawnOwnedSummons(player);
        };
    }

    private boolean dismountFromManaged(Player player) {
        Entity vehicle = player.getVehicle();
        // Only a vehicle carrying a mount id counts. Other vehicles are left alone.
        if (vehicle != null && !keys.readMountId(vehicle).isEmpty()) {
            vehicle.removePassenger(player);
            return true;
        }
        return false;
    }

    private boolean despawnOwnedSummons(Player player) {
        // The owner's list is copied because despawn removes entries from the registry during the
        // loop.
        List<SummonedMount> owned = new ArrayList<>(registry.byOwner(player.getUniqueId()));
        for (SummonedMount summoned : owned) {
            despawn(summoned.id());
        }
        return !owned.isEmpty();
    }

    /**
     * Player-quit hook: despawns each of the player's active mounts when network mode is on or
     * policy says "despawn on logout". In network mode the save runs synchronously; otherwise it
     * goes the usual async path.
     */
    public void handleQuit(@NotNull Player player) {
        boolean network = config.isNetworkMode();
        // Network mode despawns on quit regardless of the logout policy.
        if (!network && !config.isDespawnOnLogout()) {
            return;
        }
        for (SummonedMount summoned : registry.byOwner(player.getUniqueId())) {
            if (network) {
                despawnSync(summoned.id());
            } else {
                despawn(summoned.id());
            }
        }
    }

    /** Dismount hook: marks the mount as used and despawns it when policy says so. */
    public void handleDismount(@NotNull Entity vehicle) {
        keys.readMountId(vehicle).ifPresent(mountId -> {
            SummonedMount summoned = registry.get(mountId);
            if (summoned == null) {
                return;
            }
            summoned.setLastUsedMillis(System.currentTimeMillis());
            // Return-on-dismount despawns right away. Otherwise lastUsed starts the idle
            // countdown.
            if (config.isReturnOnDismount()) {
                despawn(mountId);
            }
        });
    }

    /** Removes plugin mount entities that are no longer registered when their chunk loads. */
    public void handleChunkLoad(@NotNull Chunk chunk) {
        for (Entity entity : chunk.getEntities()) {
            removeIfOrphan(entity);
        }
    }

    /**
     * Per-tick pass over summoned mounts: drops dead ones, applies regen, runs the ridden-mount
     * effects, and for riderless mounts handles the leash and the despawn policy.
     */
    private void trackingTick() {
        Collection<SummonedMount> active = registry.snapshot();
        if (active.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // Seconds are converted to millis in long arithmetic to match the now - lastUsed
        // difference.
        long idleLimitMillis = config.getDespawnIdleSeconds() * 1000L;
        for (SummonedMount summoned : active) {
            LivingEntity entity = summoned.getEntity();
            if (entity.isDead() || !entity.isValid()) {
                // The entity was removed or died outside this service, so the record is dropped
                // without saving or firing events.
                registry.remove(summoned.id()); // removed externally — drop the stale record
                continue;
            }
            applyRegen(summoned, entity);
            // A ridden mount skips the leash and the despawn policy entirely. Refreshing lastUsed
            // each tick keeps the idle timer at zero while someone is aboard.
            if (!entity.getPassengers().isEmpty()) {
                summoned.setLastUsedMillis(now);
                summoned.setReturningToOwner(false);
                // Acceleration must run before sampleRideDistance, because the sampler overwrites
                // lastSampleLocation and acceleration reads the previous tick's sample to decide
                // whether the mount moved.
                applyAcceleration(summoned, entity);
                sampleRideDistance(summoned);
                traits.applyRidingTraits(summoned);
                applyGliderAbilities(summoned, entity);
                continue;
            }
            // Clearing the sample means the first ridden tick counts neither as movement nor as
            // distance, so a mount moved while riderless doesn't credit ride blocks.
            summoned.setLastSampleLocation(null); // a fresh ride never paces off a stale spot
            // The fraction resets to the floor, so every new ride starts slow and ramps up again.
            summoned.setSpeedFraction(MIN_SPEED_FRACTION); // riderless: reset to the floor
            attributeModifiers.clearAcceleration(entity);
            Player owner = Bukkit.getPlayer(summoned.getMount().getOwnerUuid());
            boolean ownerOnline = owner != null;
            boolean sameWorld = ownerOnline && owner.getWorld().equals(entity.getWorld());
            // Offline owners and other worlds get Double.MAX_VALUE, so every distance check treats
            // the mount as infinitely far.
            double distanceSquared = sameWorld ? owner.getLocation().distanceSquared(entity.getLocation())
                    : Double.MAX_VALUE;
            // Leash (config-gated): only when wandering is allowed; a negative distance disables it.
            // Beyond the leash → return to the owner; within half of it → stop returning.
            boolean leashActive = config.isAllowWander() && sameWorld && config.getLeashDistance() >= 0;
            if (!leashActive) {
                summoned.setReturningToOwner(false); // never carry a stale return flag
            } else {
                int leash = config.getLeashDistance();
                // Leash 20 gives an outer bound of 400 (20 blocks) and an inner bound of 100 (10
                // blocks). Returning starts past 20 blocks and stops inside 10, so the flag
                // doesn't flicker at a single boundary.
                double outerSquared = (double) leash * leash;
                double innerSquared = (leash * 0.5) * (leash * 0.5);
                if (summoned.isReturningToOwner()) {
                    if (distanceSquared <= innerSquared) {
                        summoned.setReturningToOwner(false); // close enough
                    }
                } else if (distanceSquared > outerSquared) {
                    summoned.setReturningToOwner(true); // past the leash — start returning
                }
                if (summoned.isReturningToOwner()) {
                    summoned.setLastUsedMillis(now); // returning keeps it alive
                    // owner is non-null here because leashActive requires sameWorld, which
                    // requires ownerOnline.
                    lookAt(entity, owner.getLocation());
                    // Leash 20 gives a hard cap of 60 blocks (3600 squared). Beyond it the mount
                    // teleports instead of walking. leash * 3 is computed in int before the cast.
                    double hardCap = (double) (leash * 3) * (leash * 3);
                    if (distanceSquared > hardCap) {
                        entity.teleport(owner.getLocation()); // far off — snap it the rest of the way
                    } else {
                        followToward(entity, owner.getLocation()); // steer it back, obstacles included
                    }
                    continue;
                }
                // Inside the leash the idle clock keeps resetting. A leashed, riderless mount near
                // its owner is therefore never despawned for idleness, only by the other policy
                // checks.
                summoned.setLastUsedMillis(now);
            }
            DespawnReason reason = despawnPolicy.evaluate(
                    ownerOnline, sameWorld, distanceSquared,
                    config.getDespawnMaxDistance(), now - summoned.getLastUsedMillis(), idleLimitMillis);
            if (reason != DespawnReason.NONE) {
                despawn(summoned.id());
            }
        }
    }

    /** Turns an entity to face a point — yaw toward it, pitch for relative height. */
    private void lookAt(LivingEntity entity, Location target) {
        Location loc = entity.getLocation();
        double dx = target.getX() - loc.getX();
        double dy = target.getY() - loc.getY();
        double dz = target.getZ() - loc.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Below 0.1 blocks horizontally the angle is unstable, and a near-vertical target would
        // snap the pitch.
        if (horizontal < 0.1) {
            return; // straight above/below — keep the current facing
        }
        // Yaw 0 faces +Z. A target directly at +X (dx = 1, dz = 0) gives atan2(-1, 0) = -90°.
        // Pitch is negative when the target is above.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float pitch = (float) Math.toDegrees(-Math.atan2(dy, horizontal));
        entity.setRotation(yaw, pitch);
    }

    /** Walks the mount one follow-tick toward a location, hopping when the way is blocked or uphill. */
    private void followToward(LivingEntity entity, Location target) {
        Vector toOwner = target.toVector().subtract(entity.getLocation().toVector());
        // Y is dropped so following stays horizontal. The length check must come before normalize,
        // since a zero vector can't be normalized.
        toOwner.setY(0);
        if (toOwner.lengthSquared() < MOVE_EPSILON_SQUARED) {
            return;
        }
        Vector direction = toOwner.normalize();
        // The existing velocity is reused so the current vertical motion (falling, mid-jump) is
        // kept unless a hop overrides it.
        Vector velocity = entity.getVelocity();
        velocity.setX(direction.getX() * FOLLOW_SPEED);
        velocity.setZ(direction.getZ() * FOLLOW_SPEED);
        // Hop only from the ground.
        if (entity.isOnGround() && needsJump(entity, target, direction)) {
            velocity.setY(FOLLOW_JUMP_POWER);
        }
        entity.setVelocity(velocity);
    }

    /** Whether following must hop — target above, or a solid block directly ahead. */
    private boolean needsJump(LivingEntity entity, Location target, Vector direction) {
        Location loc = entity.getLocation();
        // A target more than one block higher triggers a hop even on open ground.
        if (target.getY() - loc.getY() > 1.0) {
            return true;
        }
        // Probes 0.7 blocks ahead at foot level. Anything solid there triggers a hop.
        Location ahead = loc.clone().add(direction.getX() * 0.7, 0, direction.getZ() * 0.7);
        return ahead.getBlock().getType().isSolid();
    }

    /**
     * Glider abilities from the elytra item's flags: landing restocks the double jump; in the air,
     * slow-fall is refreshed when granted.
     */
    private void applyGliderAbilities(SummonedMount summoned, LivingEntity entity) {
        if (entity.isOnGround()) {
            summoned.setDoubleJumpUsed(false); // landing restocks the midair leap
            return;
        }
        if (gliderFlags(summoned).contains(GLIDER_SLOW_FALL)) {
            // Slow Falling is re-added every airborne tick, so it persists while the flag is
            // equipped and runs out about 1.5 s after landing or unequipping. The effect is
            // ambient, with no particles and no icon.
            entity.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING,
                    SLOW_FALL_TICKS, 0, true, false, false));
        }
    }

    /**
     * Double-jump trigger: one mid-air leap per airborne stretch on the riding player's mount,
     * applied as a short {@link PotionEffectType#LEVITATION} boost. A region refusal doesn't spend
     * the leap.
     */
    public void tryGliderDoubleJump(@NotNull Player player) {
        if (!(player.getVehicle() instanceof LivingEntity entity)) {
            return;
        }
        SummonedMount summoned = summonedByEntity(entity);
        // The leap is spent only in the air. applyGliderAbilities restocks it on the first
        // grounded tick.
        if (summoned == null || entity.isOnGround() || summoned.isDoubleJumpUsed()) {
            return; // grounded taps are free — the leap is an airborne spend
        }
        if (!gliderFlags(summoned).contains(GLIDER_DOUBLE_JUMP)) {
            return;
        }
        // The region check comes before the leap is marked used, so a denied double jump can be
        // retried elsewhere during the same airborne stretch.
        if (!regionGuard.allows(player, player.getLocation(), RegionAction.DOUBLE_JUMP)) {
            return;
        }
        summoned.setDoubleJumpUsed(true);
        // Example: a jump strength of 0.7 with multiplier 1.5 gives a boost of 1.05 and amplifier
        // round(21) - 1 = 20, applied for 6 ticks.
        double base = entity instanceof AbstractHorse horse ? horse.getJumpStrength() : DOUBLE_JUMP_FALLBACK;
        double boost = base * config.getDoubleJumpMultiplier();
        entity.addPotionEffect(new PotionEffect(PotionEffectType.LEVITATION,
                DOUBLE_JUMP_LEVITATION_TICKS, levitationAmplifier(boost), true, false, false));
        entity.getWorld().playSound(entity.getLocation(), Sound.ENTITY_HORSE_JUMP, 0.7f, 1.3f);
        entity.getWorld().spawnParticle(Particle.CLOUD, entity.getLocation(), 10, 0.3, 0.05, 0.3, 0.02);
    }

    /**
     * Levitation rises {@code 0.05 × (amp + 1)} per tick, so the amplifier that lifts {@code vy}
     * per tick is {@code round(vy / 0.05) - 1}, clamped to the valid amplifier range.
     */
    static int levitationAmplifier(double boostVelocityY) {
        // Levitation lifts 0.05 × (amplifier + 1) blocks per tick, so a boost of 0.5 gives
        // round(10) - 1 = 9. A boost of 0.02 gives round(0.4) - 1 = -1, which clamps to 0. A boost
        // of 20 gives 399, which clamps to 255.
        int amplifier = (int) Math.round(boostVelocityY / LEVITATION_STEP_BLOCKS_PER_TICK) - 1;
        return Math.max(0, Math.min(MAX_EFFECT_AMPLIFIER, amplifier));
    }

    /** The summoned mount backing an entity, or {@code null}. */
    @Nullable
    private SummonedMount summonedByEntity(LivingEntity entity) {
        for (SummonedMount summoned : registry.snapshot()) {
            // Linear scan over every summoned mount, matched by entity equality.
            if (summoned.getEntity().equals(entity)) {
                return summoned;
            }
        }
        return null;
    }

    /**
     * The glider ability flags of the item in the elytra slot. Cached per mount on the equipment
     * JSON so the per-tick read avoids re-parsing.
     */
    private Set<String> gliderFlags(SummonedMount summoned) {
        String equipmentJson = summoned.getMount().getEquipmentJson();
        // The cache is keyed by the exact equipment JSON string, so any equipment change produces
        // a new string and forces a recompute.
        Set<String> cached = summoned.gliderFlagsFor(equipmentJson);
        if (cached != null) {
            return cached; // common case: nothing changed since the last tick
        }
        Set<String> flags = computeGliderFlags(equipmentJson);
        summoned.cacheGliderFlags(equipmentJson, flags);
        return flags;
    }

    /** Resolves the elytra slot's item definition flags; empty when nothing is equipped there. */
    private Set<String> computeGliderFlags(@Nullable String equipmentJson) {
        String definitionId = MountEquipment.fromJson(equipmentJson)
                .get(ItemRole.ELYTRA).orElse(null);
        if (definitionId == null) {
            // An empty slot means no glider abilities at all.
            return Set.of();
        }
        ItemDefinition definition = itemCatalog.get(definitionId);
        // An item id unknown to the catalog yields no flags.
        return definition != null ? definition.flags() : Set.of();
    }

    /**
     * Acceleration: while the ridden mount moves, the speed fraction ramps up toward full; while it
     * stands, it falls back toward the floor. The rate is the leveled {@code acceleration} stat plus
     * contributors, relative to the mount's top speed. Without acceleration the modifier is cleared.
     */
    private void applyAcceleration(SummonedMount summoned, LivingEntity entity) {
        Mount mount = summoned.getMount();
        double accelBlocksPerSecondSquared = MountStats.effectiveAcceleration(mount.getBaseAcceleration(),
                mount.getLevel(), templates.growthFor(mount.getTemplateId()),
                config.rarityGrowthMultiplier(mount.getRarity())) + statContributors.total(mount).acceleration();
        double topBlocksPerSecond = MountStats.speedInBlocksPerSecond(attributeModifiers.topMovementSpeed(entity));
        // Zero or negative acceleration, or a zero top speed, would stall the ramp or divide by
        // zero, so the mount runs at full speed with no scaling modifier.
        if (accelBlocksPerSecondSquared <= 0 || topBlocksPerSecond <= 0) {
            summoned.setSpeedFraction(1d);
            attributeModifiers.clearAcceleration(entity); // no acceleration: full speed, no modifier
            return;
        }
        // Example: an acceleration of 4 blocks/s² and a top speed of 10 blocks/s give 4 × 0.05 /
        // 10 = 0.02 per tick. Ramping from the 0.35 floor to 1.0 then takes about 33 ticks (~1.6
        // s).
        double perTick = accelBlocksPerSecondSquared * (TRACKING_PERIOD_TICKS / 20d) / topBlocksPerSecond;
        double fraction = summoned.getSpeedFraction();
        if (isMovingHorizontally(summoned, entity)) {
            fraction = Math.min(1d, fraction + perTick);
        } else {
            fraction = Math.max(MIN_SPEED_FRACTION, fraction - perTick);
        }
        summoned.setSpeedFraction(fraction);
        attributeModifiers.applyAccelerationScale(entity, fraction);
    }

    /** Whether the mount moved horizontally since the last sample in the same world. */
    private boolean isMovingHorizontally(SummonedMount summoned, LivingEntity entity) {
        Location last = summoned.getLastSampleLocation();
        Location current = entity.getLocation();
        // With no prior sample, or a sample in another world, the mount counts as standing still
        // and the fraction decays toward the floor.
        if (last == null || last.getWorld() == null || !last.getWorld().equals(current.getWorld())) {
            return false;
        }
        double dx = current.getX() - last.getX();
        double dz = current.getZ() - last.getZ();
        return dx * dx + dz * dz > MOVE_EPSILON_SQUARED;
    }

    /**
     * Accumulates one tick of ridden movement (a saddled mount only) and credits leveling once
     * whole blocks add up. Jumps beyond the teleport threshold are ignored.
     */
    private void sampleRideDistance(SummonedMount summoned) {
        LivingEntity entity = summoned.getEntity();
        Location current = entity.getLocation();
        Location last = summoned.getLastSampleLocation();
        // Unsaddled movement is never credited, and the sample location is still updated so a
        // saddle added later doesn't credit the gap.
        if (last != null && last.getWorld() != null && last.getWorld().equals(current.getWorld())
                && hasSaddle(entity)) {
            double dx = current.getX() - last.getX();
            double dz = current.getZ() - last.getZ();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Example: three ticks of 0.4 blocks accumulate to 1.2. One block is credited and 0.2
            // carries over. A single tick longer than the threshold is dropped whole, but the
            // sample still advances below.
            if (distance <= config.getTeleportThreshold()) { // beyond it = teleport/lag, not effort
                summoned.addAccumulatedDistance(distance);
                int wholeBlocks = (int) summoned.getAccumulatedDistance();
                if (wholeBlocks > 0) {
                    summoned.reduceAccumulatedDistance(wholeBlocks);
                    leveling.creditBlocks(summoned, wholeBlocks);
                }
            }
        }
        // A clone is stored so later changes to the entity's Location object can't shift the saved
        // sample.
        summoned.setLastSampleLocation(current.clone());
    }

    private boolean hasSaddle(@NotNull LivingEntity entity) {
        return entity instanceof AbstractHorse horse && horse.getInventory().getSaddle() != null;
    }

    // region feral claiming ------------------------------------------------------------------

    /**
     * Claims an unmanaged mount entity for the player: builds a level-1 common mount from its
     * attributes, tags and tames the entity, registers it as summoned, and persists it.
     *
     * @return the claimed mount, or empty when the entity is already managed or an unsupported type
     */
    @NotNull
    public Optional<Mount> claimEntity(@NotNull Player owner, @NotNull LivingEntity entity) {
        // An entity already tagged with a mount id can't be claimed a second time.
        if (keys.readMountId(entity).isPresent()) {
            return Optional.empty(); // already claimed
        }
        MountType type = typeOf(entity);
        if (type == null) {
            return Optional.empty(); // not in the supported set
        }
        // Claimed mounts always start at level 1, COMMON rarity, anchored to STALL. Base stats
        // come from the entity's attribute base values, falling back to fixed defaults.
        Mount.Builder builder = Mount.builder()
                .id(UUID.randomUUID())
                .ownerUuid(owner.getUniqueId())
                .type(type)
                .rarity(Rarity.COMMON)
                .baseSpeed(baseValue(entity, Attribute.MOVEMENT_SPEED, 0.225d))
                .baseJump(baseValue(entity, Attribute.JUMP_STRENGTH, 0.7d))
                .baseHealth(baseValue(entity, Attribute.MAX_HEALTH, 15.0d))
                .level(1)
                .anchor(MountAnchor.STALL);
        if (entity instanceof Horse horse) {
            builder.coatColor(horse.getColor().name()).coatStyle(horse.getStyle().name());
        }
        Mount mount = builder.build();
        // Tag, tame, and keep the entity from being removed by the server.
        entity.getPersistentDataContainer().set(keys.mountId(), PersistentDataType.STRING,
                mount.getId().toString());
        if (entity instanceof Tameable tameable) {
            tameable.setTamed(true);
            tameable.setOwner(owner);
        }
        // Persistent and not removed when far away, so the server doesn't discard the claimed
        // entity on its own.
        entity.setPersistent(true);
        entity.setRemoveWhenFarAway(false);
        // A claimed mount starts with an empty trusted set.
        registry.register(new SummonedMount(mount, entity, Set.of(), System.currentTimeMillis()));
        persistAsync(mount);
        return Optional.of(mount);
    }

    /**
     * Donkey, mule, camel, skeleton horse and horse are the only accepted kinds. Other
     * AbstractHorse types such as llamas or zombie horses return null.
     */
    private MountType typeOf(LivingEntity entity) {
        if (entity instanceof Donkey) {
            return MountType.DONKEY;
        }
        if (entity instanceof Mule) {
            return MountType.MULE;
        }
        if (entity instanceof Camel) {
            return MountType.CAMEL;
        }
        if (entity instanceof SkeletonHorse) {
            return MountType.SKELETON_HORSE;
        }
        if (entity instanceof Horse) {
            return MountType.HORSE;
        }
        return null;
    }

    private double baseValue(LivingEntity entity, Attribute attribute, double fallback) {
        AttributeInstance instance = entity.getAttribute(attribute);
        // The base value is read rather than getValue, so active modifiers on the feral entity
        // don't leak into the stored sheet.
        return instance != null ? instance.getBaseValue() : fallback;
    }
    // endregion

    /** Combat hit credit for a summoned mount's leveling. */
    public void creditCombatHit(@NotNull UUID mountId) {
        SummonedMount summoned = registry.get(mountId);
        if (summoned != null) {
            leveling.creditCombatHit(summoned);
        }
    }

    /** Startup sweep over already-loaded worlds (chunk-load events won't fire for those). */
    private void removeOrphansInLoadedWorlds() {
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                removeIfOrphan(entity);
            }
        }
    }

    private void removeIfOrphan(Entity entity) {
        keys.readMountId(entity).ifPresent(mountId -> {
            // Only tagged entities with no live registry entry are removed. Untagged entities are
            // never touched.
            if (!registry.contains(mountId)) {
                entity.remove();
            }
        });
    }

    /**
     * The timestamp is set and the copy is taken on the calling thread, so the async save writes a
     * fixed state that later changes to the live mount can't alter.
     */
    private void persistAsync(Mount mount) {
        mount.setUpdatedAt(System.currentTimeMillis());
        Mount snapshot = mount.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> repository.save(snapshot));
    }
}
