/*
 * Loads the merged config into typed fields on every reload, and enable simply delegates to
 * reload. Order inside reload matters in two places: network mode is validated against the
 * database settings read just before it, and the level curve is built from maxLevel, which must
 * already be set. Out-of-range numbers are mostly clamped rather than rejected. Only the storage
 * backend, the network rules and required strings throw. The rarity color and type name maps are
 * created once and filled with defaults, and only the apply methods change them, so reload never
 * resets them. databaseSettingsFor re-reads the file on its own without touching any field.
 */
package io.github.lansato.awesomeHorses.config;

import io.github.lansato.awesomeHorses.core.Service;
import io.github.lansato.awesomeHorses.creation.RarityCoats;
import io.github.lansato.awesomeHorses.item.HorseItemSettings;
import io.github.lansato.awesomeHorses.leveling.BondDecay;
import io.github.lansato.awesomeHorses.leveling.LevelCurve;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;
import io.github.lansato.awesomeHorses.persistence.DatabaseSettings;
import io.github.lansato.awesomeHorses.persistence.StorageType;

import java.io.File;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Reads {@code config.yml} and exposes typed settings. Fails fast: an unknown backend or a blank
 * required value throws on {@link #enable()} and on {@link #reload()}.
 */
public final class ConfigService implements Service {

    private final JavaPlugin plugin;

    /**
     * Assigned by reload; like every field reload sets, it is null or zero until enable has run.
     */
    private DatabaseSettings databaseSettings;
    private boolean networkMode;
    private String defaultLanguage;
    private boolean perPlayerLocale;

    // reloadable values
    private boolean despawnOnLogout;
    private int despawnMaxDistance;
    private int despawnIdleSeconds;
    private boolean returnOnDismount;
    private boolean autoMount;
    private boolean injuredInsteadOfDeath;
    private int healTimeSeconds;
    private boolean healOverTime;
    private Map<Rarity, Double> rarityGrowthMultipliers;
    /**
     * Final and never reassigned by reload, so colors applied through applyRarityColors survive a
     * config reload.
     */
    private final Map<Rarity, String> rarityNameColors = defaultRarityColors();
    /**
     * Same lifecycle as rarityNameColors: enum names by default, overlaid only by applyTypeNames.
     */
    private final Map<MountType, String> typeNames = defaultTypeNames();
    private int stallDefaultSlots;
    private int defaultConcurrentSummons;
    private int maxLevel;
    private LevelCurve levelCurve;
    /** Block moves that grant one bond point. */
    private long blocksPerBondPoint;
    /** Multiplier cap at full bond. */
    private double bondMaxExpMultiplier;
    private BondDecay.Settings bondDecay;
    private long perBlockExp;
    private int perCombatHitExp;
    private int teleportThreshold;
    private boolean requireSaddleToRide;
    private boolean allowClaim;
    private boolean allowWander;
    private int leashDistance;
    private double doubleJumpMultiplier;
    private int maxMountsPerPlayer;
    private boolean checkForUpdates;
    private boolean worldGuardEnabled;
    private boolean worldGuardRespectBypass;
    private RarityCoats rarityCoats;
    private HorseItemSettings horseItemSettings;

    public ConfigService(final @NotNull JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void enable() {
        // Startup and reload share one path, so both fail with the same IllegalStateException on
        // bad storage or network settings.
        reload();
    }

    /** Re-reads config.yml; throws on invalid required values. */
    public void reload() {
        // config.yml merged with the bundled defaults
        final FileConfiguration config = ConfigUpdater.applyDefaults(plugin, "config.yml");
        // Must run before readNetworkMode, which validates against these settings.
        this.databaseSettings = readDatabaseSettings(config);
        this.networkMode = readNetworkMode(config, databaseSettings);
        this.defaultLanguage = readDefaultLanguage(config);
        this.perPlayerLocale = config.getBoolean("language.per-player-locale", true);

        this.despawnOnLogout = config.getBoolean("despawn.on-logout", true);
        this.despawnMaxDistance = config.getInt("despawn.max-distance", 64);
        this.despawnIdleSeconds = config.getInt("despawn.idle-seconds", 300);
        this.returnOnDismount = config.getBoolean("mounts.return-on-dismount", false);
        this.autoMount = config.getBoolean("mounts.auto-mount", false);
        this.injuredInsteadOfDeath = config.getBoolean("respawn.injured-instead-of-death", true);
        this.healTimeSeconds = config.getInt("respawn.heal-time-seconds", 600);
        this.healOverTime = config.getBoolean("respawn.heal-over-time", true);
        this.rarityGrowthMultipliers = readRarityGrowthMultipliers(config);
        // Clamped to 0, so a negative value such as -5 becomes 0.
        this.stallDefaultSlots = Math.max(0, config.getInt("stall.default-slots", 3));
        // Clamped to at least 1; 0 or a negative value becomes 1.
        this.defaultConcurrentSummons = Math.max(1, config.getInt("mounts.default-concurrent-summons", 1));
        // Assigned before readLevelCurve, which reads this field to bind the curve's cap.
        this.maxLevel = Math.max(1, config.getInt("leveling.max-level", 100));
        this.levelCurve = readLevelCurve(config);
        // Clamped to at least 1; a configured 0 becomes 1.
        this.blocksPerBondPoint = Math.max(1L, config.getLong("leveling.bond.blocks-per-point", 200L));
        // Never below 1.0, so full bond cannot shrink exp; 0.5 becomes 1.0.
        this.bondMaxExpMultiplier = Math.max(1.0D, config.getDouble("leveling.bond.max-exp-multiplier", 2.0D));
        this.bondDecay = readBondDecay(config);
        this.perBlockExp = Math.max(0L, config.getLong("leveling.exp-sources.per-block", 1L));
        this.perCombatHitExp = Math.max(0, config.getInt("leveling.exp-sources.per-combat-hit", 5));
        this.teleportThreshold = Math.max(1, config.getInt("tracking.teleport-threshold", 30));
        this.requireSaddleToRide = config.getBoolean("equipment.require-saddle-to-ride", false);
        this.allowClaim = config.getBoolean("mounts.allow-claim", false);
        this.allowWander = config.getBoolean("mounts.allow-wander", true);
        this.leashDistance = config.getInt("mounts.leash-distance", 10);
        this.doubleJumpMultiplier = Math.max(0.0D, config.getDouble("mounts.double-jump-multiplier", 1.0D));
        this.maxMountsPerPlayer = config.getInt("mounts.max-per-player", 100);
        this.checkForUpdates = config.getBoolean("check-for-updates", true);
        this.worldGuardEnabled = config.getBoolean("worldguard.enabled", true);
        this.worldGuardRespectBypass = config.getBoolean("worldguard.respect-wg-bypass", true);
        // getConfigurationSection returns null when the coats section is missing, and that null is
        // passed on as is.
        this.rarityCoats = RarityCoats.fromConfig(config.getConfigurationSection("coats"));
        this.horseItemSettings = readHorseItemSettings(config);
    }

    private HorseItemSettings readHorseItemSettings(final FileConfiguration config) {
        return new HorseItemSettings(
                config.getBoolean("horse-item.keep-on-death", true),
                config.getBoolean("horse-item.prevent-drop", true),
                config.getBoolean("horse-item.prevent-container-storage", true),
                config.getBoolean("horse-item.indestructible", true));
    }

    private LevelCurve readLevelCurve(final FileConfiguration config) {
        // The curve type comes from a string, defaulting to "power" when the key is absent.
        final LevelCurve.Type type = LevelCurve.Type.fromConfig(config.getString("leveling.exp-curve.type", "power"));
        // Base is at least 1; ramp start and slope are floored at 0, and factor is not clamped.
        final long base = Math.max(1L, config.getLong("leveling.exp-curve.base", 100L));
        final double factor = config.getDouble("leveling.exp-curve.factor", 1.5D);
        final long rampStart = Math.max(0L, config.getLong("leveling.exp-curve.ramp.start", 0L));
        final long rampSlope = Math.max(0L, config.getLong("leveling.exp-curve.ramp.slope", 0L));
        return new LevelCurve(type, base, factor, rampStart, rampSlope, maxLevel);
    }

    private BondDecay.Settings readBondDecay(final FileConfiguration config) {
        final boolean enabled = config.getBoolean("leveling.bond.decay.enabled", true);
        // Days are clamped to at least 0 and then converted to milliseconds, e.g. 2 days ×
        // 86,400,000 = 172,800,000.
        final long graceMillis = Math.max(0L, config.getLong("leveling.bond.decay.grace-days", 2L)) * 86_400_000L;
        final double perDay = Math.max(0.0D, config.getDouble("leveling.bond.decay.per-day", 3.0D));
        // Clamped into 0..100, so 150 becomes 100 and -5 becomes 0.
        final int floor = Math.max(0, Math.min(100, config.getInt("leveling.bond.decay.floor", 20)));
        return new BondDecay.Settings(enabled, graceMillis, perDay, floor);
    }

    /** Growth multiplier per rarity; defined for every rarity, defaulting to 1.0. */
    private Map<Rarity, Double> readRarityGrowthMultipliers(final FileConfiguration config) {
        final Map<Rarity, Double> multipliers = new EnumMap<>(Rarity.class);
        for (final Rarity rarity : Rarity.values()) {
            // The key uses the enum constant's name unchanged, and a missing key gives 1.0, so the
            // map always holds every rarity.
            multipliers.put(rarity, config.getDouble("rarity." + rarity.name() + ".growth-mult", 1.0D));
        }
        return multipliers;
    }

    /**
     * Default MiniMessage name colors: plain white for every rarity. {@code applyRarityColors}
     * overlays configured colors on top afterwards.
     */
    private static Map<Rarity, String> defaultRarityColors() {
        final Map<Rarity, String> colors = new EnumMap<>(Rarity.class);
        for (final Rarity rarity : Rarity.values()) {
            colors.put(rarity, "<white>");
        }
        return colors;
    }

    /** Sets the configured rarity colors - a key present wins, everything else keeps its color. */
    public void applyRarityColors(final @NotNull Map<Rarity, String> colors) {
        // putAll replaces only the keys given; a partial map leaves the other rarities at their
        // prior color.
        rarityNameColors.putAll(colors);
    }

    /**
     * Parses the optional network flag. Off by default. On requires a shared MySQL database with a
     * pool size of at least 2; any other config stops the plugin here - same fail-fast rule as the
     * backend itself.
     */
    private boolean readNetworkMode(final FileConfiguration config, final DatabaseSettings database) {
        final boolean enabled = config.getBoolean("network.enabled", false);
        if (!enabled) {
            return false;
        }
        // Backend type is checked before pool size; mysql with pool-size 1 passes the first check
        // and fails the second.
        if (database.getType() != StorageType.MYSQL) {
            throw new IllegalStateException("network.enabled requires storage.type: mysql "
                    + "(a shared database for all servers)");
        }
        if (database.getPoolSize() < 2) {
            throw new IllegalStateException("network.enabled requires storage.mysql.pool-size >= 2 "
                    + "(was " + database.getPoolSize() + ")");
        }
        return true;
    }

    private DatabaseSettings readDatabaseSettings(final FileConfiguration config) {
        // Trimmed and lowercased, so " MySQL " is accepted; the message echoes the normalized
        // value.
        final String type = config.getString("storage.type", "sqlite").trim().toLowerCase(Locale.ROOT);
        return switch (type) {
            case "sqlite" -> sqliteSettings();
            case "mysql" -> readMysqlSettings(config);
            default -> throw new IllegalStateException(
                    "Invalid storage.type: '" + type + "' (expected: sqlite or mysql)");
        };
    }

    private DatabaseSettings sqliteSettings() {
        // SQLite always uses data.db inside the plugin's data folder, resolved to an absolute
        // path.
        return DatabaseSettings.sqlite(new File(plugin.getDataFolder(), "data.db").getAbsolutePath());
    }

    /**
     * Settings for {@code type} from the current config, regardless of the live backend - for
     * {@code /ah migrate}, which reads the inactive backend to copy data out of it. Validates
     * that backend's settings on this call, the same fail-fast rule as startup.
     */
    public @NotNull DatabaseSettings databaseSettingsFor(final @NotNull StorageType type) {
        // Re-merges the file at call time, so edits made since the last reload are seen here but
        // are not stored in any field.
        final FileConfiguration config = ConfigUpdater.applyDefaults(plugin, "config.yml");
        // The switch expression lists every StorageType constant with no default, so adding a
        // constant makes this fail to compile until it is handled.
        return switch (type) {
            case SQLITE -> sqliteSettings();
            case MYSQL -> readMysqlSettings(config);
        };
    }

    private DatabaseSettings readMysqlSettings(final FileConfiguration config) {
        // Host, database and user must be non-blank; the port defaults to 3306 and is
        // range-checked before the remaining reads.
        final String host = require(config.getString("storage.mysql.host"), "storage.mysql.host");
        final int port = config.getInt("storage.mysql.port", 3306);
        if (port < 1 || port > 65535) {
            throw new IllegalStateException("storage.mysql.port out of range 1-65535: " + port);
        }
        final String database = require(config.getString("storage.mysql.database"), "storage.mysql.database");
        final String user = require(config.getString("storage.mysql.user"), "storage.mysql.user");
        // the password may be empty
        final String password = config.getString("storage.mysql.password", "");
        // Defaults to 10 and must be at least 1; network mode separately demands at least 2.
        final int poolSize = config.getInt("storage.mysql.pool-size", 10);
        if (poolSize < 1) {
            throw new IllegalStateException("storage.mysql.pool-size must be >= 1: " + poolSize);
        }
        return DatabaseSettings.mysql(host, port, database, user, password, poolSize);
    }

    private String readDefaultLanguage(final FileConfiguration config) {
        // Falls back to "de" only when the key is absent; a blank value throws, and " EN " is
        // normalized to "en".
        return require(config.getString("language.default", "de"), "language.default")
                .trim()
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the value untrimmed; only readDefaultLanguage trims its result.
     */
    private String require(final String value, final String path) {
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("Required value missing or blank: " + path);
        }
        return value;
    }

    public @NotNull DatabaseSettings databaseSettings() {
        return databaseSettings;
    }

    /** {@code true} for the opt-in cross-server mode on a shared MySQL database. */
    public boolean isNetworkMode() {
        return networkMode;
    }

    public @NotNull String defaultLanguage() {
        return defaultLanguage;
    }

    public boolean isPerPlayerLocale() {
        return perPlayerLocale;
    }

    public boolean isDespawnOnLogout() {
        return despawnOnLogout;
    }

    public int getDespawnMaxDistance() {
        return despawnMaxDistance;
    }

    public int getDespawnIdleSeconds() {
        return despawnIdleSeconds;
    }

    public boolean isReturnOnDismount() {
        return returnOnDismount;
    }

    /** Auto-mount option; off by default. */
    public boolean isAutoMount() {
        return autoMount;
    }

    public boolean isInjuredInsteadOfDeath() {
        return injuredInsteadOfDeath;
    }

    public int getHealTimeSeconds() {
        return healTimeSeconds;
    }

    public boolean isHealOverTime() {
        return healOverTime;
    }

    /** The rarity's exp growth multiplier; 1.0 when unset. */
    public double rarityGrowthMultiplier(final @NotNull Rarity rarity) {
        // reload fills an entry for every rarity, and the fallback matches the config default of
        // 1.0.
        return rarityGrowthMultipliers.getOrDefault(rarity, 1.0D);
    }

    /** The rarity's MiniMessage name color; plain white by default. */
    public @NotNull String rarityNameColor(final @NotNull Rarity rarity) {
        return rarityNameColors.getOrDefault(rarity, "<white>");
    }

    private static Map<MountType, String> defaultTypeNames() {
        final Map<MountType, String> names = new EnumMap<>(MountType.class);
        for (final MountType type : MountType.values()) {
            names.put(type, type.name());
        }
        return names;
    }

    /** Overrides the built-in mount type names; a type missing from {@code names} keeps its current name. */
    public void applyTypeNames(final @NotNull Map<MountType, String> names) {
        typeNames.putAll(names);
    }

    /** The display name of a base type - the enum constant's name by default. */
    public @NotNull String typeName(final @NotNull MountType type) {
        // The map is pre-filled with every constant's name, and the fallback returns that same
        // name.
        return typeNames.getOrDefault(type, type.name());
    }

    public int getStallDefaultSlots() {
        return stallDefaultSlots;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** The EXP → level curve, already bound to {@link #getMaxLevel()}. */
    public @NotNull LevelCurve getLevelCurve() {
        return levelCurve;
    }

    /** Block moves per bond point. */
    public long getBlocksPerBondPoint() {
        return blocksPerBondPoint;
    }

    /** Exp multiplier cap at maximum bond. */
    public double getBondMaxExpMultiplier() {
        return bondMaxExpMultiplier;
    }

    /** Bond decay settings (enabled by default). */
    public @NotNull BondDecay.Settings getBondDecay() {
        return bondDecay;
    }

    public long getPerBlockExp() {
        return perBlockExp;
    }

    public int getPerCombatHitExp() {
        return perCombatHitExp;
    }

    public int getTeleportThreshold() {
        return teleportThreshold;
    }

    public boolean isRequireSaddleToRide() {
        return requireSaddleToRide;
    }

    public boolean isAllowClaim() {
        return allowClaim;
    }

    public boolean isAllowWander() {
        return allowWander;
    }

    public int getLeashDistance() {
        return leashDistance;
    }

    public int getMaxMountsPerPlayer() {
        return maxMountsPerPlayer;
    }

    /** Whether to check for updates; default on. */
    public boolean isCheckForUpdates() {
        return checkForUpdates;
    }

    /** WorldGuard integration; default on. */
    public boolean isWorldGuardEnabled() {
        return worldGuardEnabled;
    }

    /** Honor the WorldGuard bypass; default on. */
    public boolean isWorldGuardRespectBypass() {
        return worldGuardRespectBypass;
    }

    /** Default concurrent-summon capacity, at least 1. */
    public int getDefaultConcurrentSummons() {
        return defaultConcurrentSummons;
    }

    /** Double-jump strength multiplier, never negative. */
    public double getDoubleJumpMultiplier() {
        return doubleJumpMultiplier;
    }

    /** Coat chances per rarity from the {@code coats} section. */
    public @NotNull RarityCoats getRarityCoats() {
        return rarityCoats;
    }

    /** Protections of horse items. */
    public @NotNull HorseItemSettings horseItem() {
        return horseItemSettings;
    }
}
