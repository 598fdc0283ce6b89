package io.github.lansato.awesomeHorses.creation;

import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;
import io.github.lansato.awesomeHorses.mount.model.StatGrowth;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pure configuration for a mount species — the input to {@link MountFactory}, which turns it into a
 * fresh {@link io.github.lansato.awesomeHorses.mount.model.Mount}.
 */
public final class MountTemplate {

    private final String id;
    private final MountType baseEntity;
    private final String displayName;
    /** rarity-biased weighted roll; null means every mount is COMMON */
    private final Map<Rarity, Integer> rarityWeights;
    /**
     * A non-empty list here makes MountFactory pick uniformly from it instead of from the rarity
     * coat pool.
     */
    private final List<String> colorRoll;
    private final String style;
    private final String headTexture;
    private final String iconMaterial;
    private final int iconModelData;
    /** stats already converted to internal units (blocks/tick, jump strength) */
    private final StatRoll speed;
    private final StatRoll jump;
    private final StatRoll health;
    private final StatRoll regen;
    private final StatRoll acceleration;
    /** how this mount's base stats scale per level — see {@link StatGrowth} */
    private final StatGrowth statGrowth;
    private final int level;
    /**
     * The authored level cap from the template ({@code max-level}). 0 (the default) means "inherit
     * the global fallback cap"; a positive value is an explicit per-species cap. Resolved by
     * {@link TemplateService#maxLevelFor}.
     */
    private final int maxLevel;
    private final boolean fireImmune;

    /**
     * The list and map are kept as the builder holds them, not copied.
     */
    private MountTemplate(@NotNull Builder builder) {
        this.id = builder.id;
        this.baseEntity = builder.baseEntity;
        this.displayName = builder.displayName;
        this.rarityWeights = builder.rarityWeights;
        this.colorRoll = builder.colorRoll;
        this.style = builder.style;
        this.headTexture = builder.headTexture;
        this.iconMaterial = builder.iconMaterial;
        this.iconModelData = builder.iconModelData;
        this.speed = builder.speed;
        this.jump = builder.jump;
        this.health = builder.health;
        this.regen = builder.regen;
        this.acceleration = builder.acceleration;
        this.statGrowth = builder.statGrowth;
        this.level = builder.level;
        this.maxLevel = builder.maxLevel;
        this.fireImmune = builder.fireImmune;
    }

    /** Canonical fluent builder entry — {@code baseEntity} is the only required field. */
    @NotNull
    public static Builder builder(@NotNull MountType baseEntity) {
        // The Builder constructor rejects a null baseEntity with a NullPointerException named
        // "baseEntity".
        return new Builder(baseEntity);
    }

    /** A builder pre-filled with this template's current values, for editing a template copy. */
    @NotNull
    public Builder toBuilder() {
        // Every field must be listed here as well as in the constructor. A field left out resets
        // to its builder default in the copy.
        return builder(baseEntity)
                .id(id).displayName(displayName).rarityWeights(rarityWeights)
                .colorRoll(colorRoll).style(style).headTexture(headTexture)
                .iconMaterial(iconMaterial).iconModelData(iconModelData)
                .speed(speed).jump(jump).health(health).regen(regen).acceleration(acceleration)
                .statGrowth(statGrowth)
                .level(level).maxLevel(maxLevel).fireImmune(fireImmune);
    }

    public @Nullable String id() { return id; }
    public @NotNull MountType baseEntity() { return baseEntity; }
    public @Nullable String displayName() { return displayName; }
    /**
     * Null makes MountFactory give every mount COMMON without drawing from the Random.
     */
    public @Nullable Map<Rarity, Integer> rarityWeights() { return rarityWeights; }
    public @NotNull List<String> colorRoll() { return colorRoll; }
    /**
     * A non-null style alone makes MountFactory use the template coat instead of the rarity pool.
     */
    public @Nullable String style() { return style; }
    public @Nullable String headTexture() { return headTexture; }
    public @Nullable String iconMaterial() { return iconMaterial; }
    public int iconModelData() { return iconModelData; }
    public @NotNull StatRoll speed() { return speed; }
    public @NotNull StatRoll jump() { return jump; }
    public @NotNull StatRoll health() { return health; }
    public @NotNull StatRoll regen() { return regen; }
    public @NotNull StatRoll acceleration() { return acceleration; }
    /** Per-species stat growth per level; {@link StatGrowth#DEFAULT} when none authored. */
    public @NotNull StatGrowth statGrowth() { return statGrowth; }
    public int level() { return level; }
    /** The authored max-level (0 = unset, inherit the global fallback cap). */
    public int maxLevel() { return maxLevel; }
    public boolean fireImmune() { return fireImmune; }

    public static final class Builder {

        /**
         * Set only when the builder is created. A copy with another base entity needs a fresh
         * builder(...), not toBuilder().
         */
        private final MountType baseEntity;
        private String id;
        private String displayName;
        private Map<Rarity, Integer> rarityWeights;
        /**
         * Starts empty rather than null, so colorRoll() and MountFactory's isEmpty check hold when
         * no colors are set.
         */
        private List<String> colorRoll = List.of();
        private String style;
        private String headTexture;
        private String iconMaterial;
        private int iconModelData;
        /**
         * These defaults are already in internal units and match the fallbacks TemplateService
         * passes to parseStat when a stats block is absent. Change both together.
         */
        private StatRoll speed = StatRoll.fixed(0.25);
        private StatRoll jump = StatRoll.fixed(1.0);
        private StatRoll health = StatRoll.fixed(30.0);
        private StatRoll regen = StatRoll.fixed(0.0);
        private StatRoll acceleration = StatRoll.fixed(0.0);
        private StatGrowth statGrowth = StatGrowth.DEFAULT;
        /**
         * Level 1 is also the floor TemplateService clamps a parsed start level to.
         */
        private int level = 1;
        private int maxLevel = 0;   // 0 = unset → inherit the global fallback cap
        private boolean fireImmune;

        private Builder(@NotNull MountType baseEntity) {
            this.baseEntity = Objects.requireNonNull(baseEntity, "baseEntity");
        }

        public @NotNull Builder id(@Nullable String id) { this.id = id; return this; }
        public @NotNull Builder displayName(@Nullable String displayName) { this.displayName = displayName; return this; }
        public @NotNull Builder rarityWeights(@Nullable Map<Rarity, Integer> rarityWeights) { this.rarityWeights = rarityWeights; return this; }
        public @NotNull Builder colorRoll(@NotNull List<String> colorRoll) { this.colorRoll = colorRoll; return this; }
        public @NotNull Builder style(@Nullable String style) { this.style = style; return this; }
        public @NotNull Builder headTexture(@Nullable String headTexture) { this.headTexture = headTexture; return this; }
        public @NotNull Builder iconMaterial(@Nullable String iconMaterial) { this.iconMaterial = iconMaterial; return this; }
        public @NotNull Builder iconModelData(int iconModelData) { this.iconModelData = iconModelData; return this; }
        /** Speed — a {@link StatRoll} in internal blocks/tick (see {@code MountStats#speedFromBlocksPerSecond}). */
        public @NotNull Builder speed(@NotNull StatRoll speed) { this.speed = speed; return this; }
        public @NotNull Builder jump(@NotNull StatRoll jump) { this.jump = jump; return this; }
        public @NotNull Builder health(@NotNull StatRoll health) { this.health = health; return this; }
        public @NotNull Builder regen(@NotNull StatRoll regen) { this.regen = regen; return this; }
        public @NotNull Builder acceleration(@NotNull StatRoll acceleration) { this.acceleration = acceleration; return this; }
        /** Per-species stat growth; defaults to {@link StatGrowth#DEFAULT}. */
        public @NotNull Builder statGrowth(@NotNull StatGrowth statGrowth) { this.statGrowth = statGrowth; return this; }
        public @NotNull Builder level(int level) { this.level = level; return this; }
        /** Per-template level cap; 0 (default) inherits the global fallback cap. */
        public @NotNull Builder maxLevel(int maxLevel) { this.maxLevel = maxLevel; return this; }
        public @NotNull Builder fireImmune(boolean fireImmune) { this.fireImmune = fireImmune; return this; }

        /** Builds an immutable {@link MountTemplate}. */
        public @NotNull MountTemplate build() {
            // No validation happens here: stat ranges, level and maxLevel are taken as given, and
            // any clamping is done by TemplateService.
            return new MountTemplate(this);
        }
    }
}
