package io.github.lansato.awesomeHorses.leveling;

import io.github.lansato.awesomeHorses.api.event.MountExpGainEvent;
import io.github.lansato.awesomeHorses.api.event.MountLevelUpEvent;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.mount.MountStatApplier;
import io.github.lansato.awesomeHorses.mount.SummonedMount;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.persistence.MountRepository;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/**
 * Grows a summoned mount's level and experience and persists the change.
 *
 * <p>Two XP sources:
 * <ul>
 *   <li>{@link #creditBlocks} adds blocks to {@code blocksWalked}, banks bond points and grants block exp
 *       ({@code blocks * per-block exp}).
 *   <li>{@link #creditCombatHit} grants a flat per-hit exp amount.
 * </ul>
 *
 * <p>Both funnel into {@link #addExp}, which applies bond-boosted exp and grants any completed levels (firing one
 * {@link MountLevelUpEvent}). Persistence is asynchronous on a snapshot copy. {@link #addLevels} grants whole levels
 * (clamped to max) with no exp.
 */
public final class MountLeveling {

    // Bond ceiling.
    private static final int MAX_BOND = 100;

    private final JavaPlugin plugin;
    private final MountRepository repository;
    private final ConfigService config;
    private final TemplateService templates;
    private final MountStatApplier statApplier;

    public MountLeveling(@NotNull JavaPlugin plugin, @NotNull MountRepository repository,
                         @NotNull ConfigService config, @NotNull TemplateService templates,
                         @NotNull MountStatApplier statApplier) {
        this.plugin = plugin;
        this.repository = repository;
        this.config = config;
        this.templates = templates;
        this.statApplier = statApplier;
    }

    /**
     * The configured {@link LevelCurve} with the max level resolved through
     * {@link TemplateService#maxLevelFor} for the mount's template (defaulting to {@link ConfigService#getMaxLevel}).
     */
    private LevelCurve curveFor(Mount mount) {
        // The curve shape comes from config; only the max level varies with the mount's template.
        return config.getLevelCurve()
                .withMaxLevel(templates.maxLevelFor(mount.getTemplateId(), config.getMaxLevel()));
    }

    /**
     * Credits {@code blocks} of movement: advances the lifetime distance, banks one bond point per
     * {@code blocks-per-bond-point} threshold crossed on top of the decayed bond, stamps the ride time, and feeds block
     * exp through the bond-boosted path. No-op for non-positive blocks.
     */
    public void creditBlocks(@NotNull SummonedMount summoned, int blocks) {
        if (blocks <= 0) {
            return;
        }
        Mount mount = summoned.getMount();
        // Must be positive, because a zero value makes the division below throw.
        long perPoint = config.getBlocksPerBondPoint();
        long before = mount.getBlocksWalked();
        long after = before + blocks;
        mount.setBlocksWalked(after);
        long now = System.currentTimeMillis();
        // One bond point per threshold crossed, added to the effective (decayed) bond and capped at the ceiling.
        int gained = (int) (after / perPoint - before / perPoint);
        // Decay is read before lastRidden is restamped, which banks the decayed value into the
        // stored bond. Stamping first would erase the decay without applying it.
        int effective = BondDecay.effectiveBond(mount.getBond(), mount.getLastRidden(), now, config.getBondDecay());
        mount.setBond(Math.min(MAX_BOND, effective + gained));
        // With lastRidden at now, the addExp call below sees no decay and boosts with the bond
        // just stored.
        mount.setLastRidden(now);
        addExp(summoned, blocks * config.getPerBlockExp());
    }

    /**
     * Credits the flat combat exp for one hit.
     */
    public void creditCombatHit(@NotNull SummonedMount summoned) {
        addExp(summoned, config.getPerCombatHitExp());
    }

    /**
     * Grants {@code amount} exp to the mount: the bond-boosted amount is fired in a {@link MountExpGainEvent}, then the
     * (possibly modified) amount rolls through as many levels as it covers. On a level gain the stats are re-applied, a
     * {@link MountLevelUpEvent} is fired and a snapshot is persisted asynchronously. No-op for non-positive
     * {@code amount} or when the event is cancelled.
     */
    public void addExp(@NotNull SummonedMount summoned, long amount) {
        // This check must stay, because bondBoostedExp floors at 1 and would turn a zero amount
        // into 1 exp.
        if (amount <= 0) {
            return;
        }
        Mount mount = summoned.getMount();

        // Bond-boosted gain, based on the effective (decayed) bond.
        long now = System.currentTimeMillis();
        int effectiveBond = BondDecay.effectiveBond(mount.getBond(), mount.getLastRidden(), now, config.getBondDecay());
        long gainable = LevelingMath.bondBoostedExp(amount, effectiveBond, MAX_BOND, config.getBondMaxExpMultiplier());

        // Listeners may change the amount or cancel the gain.
        MountExpGainEvent gain = new MountExpGainEvent(mount, gainable);
        // callEvent runs listeners synchronously, so getAmount below sees any change they made.
        Bukkit.getPluginManager().callEvent(gain);
        if (gain.isCancelled()) {
            return;
        }

        ExpResult result = LevelingMath.addExp(mount.getLevel(), mount.getExp(), gain.getAmount(), curveFor(mount));
        mount.setExp(result.exp()); // capped: LevelingMath already zeroed exp at the effective (template) max
        // Returns before any save, so a gain without a level-up only changes the in-memory mount
        // here.
        if (result.levelsGained() <= 0) {
            return;
        }

        // Read before setLevel, so the event gets the level from before the gain.
        int previousLevel = mount.getLevel();
        // Set before the stats are rebuilt, since MountStats.from is given this mount.
        mount.setLevel(result.level());

        // A level changes the mount's base stats, so re-apply them to the live entity.
        statApplier.applyBase(summoned.getEntity(),
                MountStats.from(mount, templates.growthFor(mount.getTemplateId()), config.rarityGrowthMultiplier(mount.getRarity())));

        // One event covering all levels gained, fired before the save.
        Bukkit.getPluginManager().callEvent(new MountLevelUpEvent(mount, previousLevel, result.level()));
        // Stamped after the level-up event, and the copy is taken after that, so changes made by
        // its listeners are saved too.
        mount.setUpdatedAt(System.currentTimeMillis());

        // Take the snapshot before the async save so the saved state can't change underneath it.
        Mount snapshot = mount.copy();
        // repository.save runs off the main thread on the copy, while the live mount may keep
        // changing.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> repository.save(snapshot));
    }

    /**
     * Grants {@code levels} whole levels: advances {@code level} (clamped to {@link LevelCurve#maxLevel()}) and resets
     * {@code exp}. Re-applies the stats, fires one {@link MountLevelUpEvent}, then persists a snapshot asynchronously.
     * No-op for non-positive {@code levels} or when already at max.
     *
     * @return the number of levels actually gained (0 if already at max level).
     */
    public int addLevels(@NotNull SummonedMount summoned, int levels) {
        if (levels <= 0) {
            return 0;
        }
        Mount mount = summoned.getMount();
        // Gains 0 when the mount is already at or beyond its template's max level.
        ExpResult result = LevelingMath.addLevels(mount.getLevel(), levels, curveFor(mount));
        if (result.levelsGained() <= 0) {
            return 0;
        }

        int previousLevel = mount.getLevel();
        mount.setLevel(result.level());
        // Exp is reset to 0, so any progress toward the next level is dropped.
        mount.setExp(result.exp());

        // The level jump re-scales the base stats (see addExp).
        statApplier.applyBase(summoned.getEntity(),
                MountStats.from(mount, templates.growthFor(mount.getTemplateId()), config.rarityGrowthMultiplier(mount.getRarity())));

        // One event covering the whole jump; fire before the save, like addExp.
        Bukkit.getPluginManager().callEvent(new MountLevelUpEvent(mount, previousLevel, result.level()));
        mount.setUpdatedAt(System.currentTimeMillis());

        Mount snapshot = mount.copy();
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> repository.save(snapshot));
        // Reports the levels actually granted, which can be fewer than requested when the max caps
        // the jump.
        return result.levelsGained();
    }
}
