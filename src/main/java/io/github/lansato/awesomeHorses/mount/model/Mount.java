/*
 * Holds every value of one mount, and only the nested builder creates one. Its build checks the
 * four identity fields, fills the schema defaults and timestamps, then hands out a clone of its
 * working instance. Type, rarity, base stats, looks, template, icon and creation time have no
 * setters, so once built they change only in a new instance made by withOwner. Progress, name,
 * equipment, storage, status, injury, anchor, favourite flag and update time are set in place.
 */
package io.github.lansato.awesomeHorses.mount.model;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One persisted mount: a row of {@code ah_mounts}, one field per column. Mutable; changes are made
 * on the main thread and an asynchronous save works on a {@link #copy()}.
 */
public final class Mount implements Cloneable {

    private UUID id;
    private UUID ownerUuid;
    private MountType type;
    private Rarity rarity;
    private String displayName;
    /**
     * Level 1 is the starting level: MountStats adds growth only for levels above 1, so a new
     * mount carries its bare base sheet.
     */
    private int level = 1;
    private long exp;
    private int bond;
    private long blocksWalked;
    /** epoch millis of the last ride, 0 for never; the reference point of bond decay */
    private long lastRidden;
    /** base stats in internal units (blocks/tick, jump strength, HP, HP/s, blocks/s²) */
    private double baseSpeed;
    private double baseJump;
    private double baseHealth;
    private double baseRegen;
    private double baseAcceleration;
    private String coatColor;
    private String coatStyle;
    /**
     * The defaults for sex and age stage are set here and again in build, so a builder given null
     * for either still ends with "M" or "ADULT".
     */
    private String sex = "M";
    private String ageStage = "ADULT";
    private String modelId;
    private String geneticsJson;
    private String headTexture;
    private boolean fireImmune;
    private String templateId;
    /** {@link MountEquipment} JSON; getters hand back the stored instance, which callers cache by identity */
    private String equipmentJson;
    private String equipmentItemsData;
    /** Base64 storage contents from {@code InventorySerialization}, null when empty */
    private String inventoryJson;
    private String statusJson;
    /**
     * STALL is the default here and in build, where a null passed to the builder's anchor() is
     * replaced; setAnchor rejects null outright, so the field is never null after build.
     */
    private MountAnchor anchor = MountAnchor.STALL;
    /** null when healthy; {@code Long.MAX_VALUE} while the mount waits for a revive item */
    private Long injuredUntil;
    private Double reviveHealthFraction;
    private boolean favorite;
    private String iconMaterial;
    private int iconModelData;
    /**
     * Build stamps both timestamps when the builder was not given them. Only updatedAt has a
     * setter, and no other setter here changes it, so callers bump it themselves when they edit
     * the mount.
     */
    private long createdAt;
    private long updatedAt;

    /**
     * Private so a mount exists only through Builder or copy, which keeps the four required fields
     * non-null.
     */
    private Mount() {
    }

    public static @NotNull Builder builder() {
        return new Builder();
    }

    /** A field-by-field copy; every field is an immutable value, so the copy is independent. */
    public @NotNull Mount copy() {
        try {
            return (Mount) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable, so it becomes an error
            // rather than a checked exception for every caller.
            throw new AssertionError(e);
        }
    }

    /** A copy of this mount that belongs to {@code newOwner}. Trusts are cleared by the caller. */
    public @NotNull Mount withOwner(@NotNull UUID newOwner) {
        // The original keeps its owner. Id, level, equipment and every other field carry over
        // unchanged, so the returned mount has the same id as this one. A null newOwner throws
        // after the copy is made, leaving this mount untouched.
        Mount copy = copy();
        copy.ownerUuid = Objects.requireNonNull(newOwner, "newOwner");
        return copy;
    }

    /**
     * The NotNull getters for id, owner, type and rarity rely on build's checks, and those for
     * sex, age stage and anchor rely on the defaults it fills.
     */
    public @NotNull UUID getId() { return id; }
    public @NotNull UUID getOwnerUuid() { return ownerUuid; }
    public @NotNull MountType getType() { return type; }
    public @NotNull Rarity getRarity() { return rarity; }
    public @Nullable String getDisplayName() { return displayName; }
    public void setDisplayName(@Nullable String displayName) { this.displayName = displayName; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public long getExp() { return exp; }
    public void setExp(long exp) { this.exp = exp; }
    public int getBond() { return bond; }
    public void setBond(int bond) { this.bond = bond; }
    public long getBlocksWalked() { return blocksWalked; }
    public void setBlocksWalked(long blocksWalked) { this.blocksWalked = blocksWalked; }
    public long getLastRidden() { return lastRidden; }
    public void setLastRidden(long lastRidden) { this.lastRidden = lastRidden; }
    /**
     * Base stats have no setters and levelling does not change them: MountStats.from adds growth
     * on top whenever the sheet is read.
     */
    public double getBaseSpeed() { return baseSpeed; }
    public double getBaseJump() { return baseJump; }
    public double getBaseHealth() { return baseHealth; }
    public double getBaseRegen() { return baseRegen; }
    public double getBaseAcceleration() { return baseAcceleration; }
    public @Nullable String getCoatColor() { return coatColor; }
    public @Nullable String getCoatStyle() { return coatStyle; }
    public @NotNull String getSex() { return sex; }
    public @NotNull String getAgeStage() { return ageStage; }
    public @Nullable String getModelId() { return modelId; }
    public @Nullable String getGeneticsJson() { return geneticsJson; }
    public @Nullable String getEquipmentJson() { return equipmentJson; }
    public void setEquipmentJson(@Nullable String equipmentJson) { this.equipmentJson = equipmentJson; }
    public @Nullable String getEquipmentItemsData() { return equipmentItemsData; }
    public void setEquipmentItemsData(@Nullable String data) { this.equipmentItemsData = data; }
    public @Nullable String getInventoryJson() { return inventoryJson; }
    public void setInventoryJson(@Nullable String inventoryJson) { this.inventoryJson = inventoryJson; }
    public @Nullable String getStatusJson() { return statusJson; }
    public void setStatusJson(@Nullable String statusJson) { this.statusJson = statusJson; }
    public @NotNull MountAnchor getAnchor() { return anchor; }
    public void setAnchor(@NotNull MountAnchor anchor) { this.anchor = Objects.requireNonNull(anchor, "anchor"); }
    public @Nullable String getHeadTexture() { return headTexture; }
    public boolean isFireImmune() { return fireImmune; }
    public @Nullable String getTemplateId() { return templateId; }
    public @Nullable Long getInjuredUntil() { return injuredUntil; }
    public void setInjuredUntil(@Nullable Long injuredUntil) { this.injuredUntil = injuredUntil; }
    public @Nullable Double getReviveHealthFraction() { return reviveHealthFraction; }
    public void setReviveHealthFraction(@Nullable Double fraction) { this.reviveHealthFraction = fraction; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public @Nullable String getIconMaterial() { return iconMaterial; }
    public int getIconModelData() { return iconModelData; }
    public long getCreatedAt() { return createdAt; }
    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    /**
     * Fluent builder. {@code id}, {@code ownerUuid}, {@code type} and {@code rarity} are required;
     * every other field falls back to its column default, and the timestamps to the time of
     * {@link #build()} when they were not set.
     */
    public static final class Builder {

        /**
         * One working instance receives every setter call; build clones it, so later setter calls
         * and later builds never reach a mount already returned.
         */
        private final Mount mount = new Mount();
        /**
         * Boxed so build can tell an unset timestamp (null) from any explicit value, including 0.
         */
        private Long createdAt;
        private Long updatedAt;

        private Builder() {
        }

        public Builder id(UUID v) { mount.id = v; return this; }
        public Builder ownerUuid(UUID v) { mount.ownerUuid = v; return this; }
        public Builder type(MountType v) { mount.type = v; return this; }
        public Builder rarity(Rarity v) { mount.rarity = v; return this; }
        public Builder displayName(String v) { mount.displayName = v; return this; }
        public Builder level(int v) { mount.level = v; return this; }
        public Builder exp(long v) { mount.exp = v; return this; }
        public Builder bond(int v) { mount.bond = v; return this; }
        public Builder blocksWalked(long v) { mount.blocksWalked = v; return this; }
        public Builder lastRidden(long v) { mount.lastRidden = v; return this; }
        public Builder baseSpeed(double v) { mount.baseSpeed = v; return this; }
        public Builder baseJump(double v) { mount.baseJump = v; return this; }
        public Builder baseHealth(double v) { mount.baseHealth = v; return this; }
        public Builder baseRegen(double v) { mount.baseRegen = v; return this; }
        public Builder baseAcceleration(double v) { mount.baseAcceleration = v; return this; }
        public Builder coatColor(String v) { mount.coatColor = v; return this; }
        public Builder coatStyle(String v) { mount.coatStyle = v; return this; }
        public Builder sex(String v) { mount.sex = v; return this; }
        public Builder ageStage(String v) { mount.ageStage = v; return this; }
        public Builder modelId(String v) { mount.modelId = v; return this; }
        public Builder geneticsJson(String v) { mount.geneticsJson = v; return this; }
        public Builder headTexture(String v) { mount.headTexture = v; return this; }
        public Builder fireImmune(boolean v) { mount.fireImmune = v; return this; }
        public Builder templateId(String v) { mount.templateId = v; return this; }
        public Builder equipmentJson(String v) { mount.equipmentJson = v; return this; }
        public Builder equipmentItemsData(String v) { mount.equipmentItemsData = v; return this; }
        public Builder inventoryJson(String v) { mount.inventoryJson = v; return this; }
        public Builder statusJson(String v) { mount.statusJson = v; return this; }
        public Builder anchor(MountAnchor v) { mount.anchor = v; return this; }
        public Builder injuredUntil(Long v) { mount.injuredUntil = v; return this; }
        public Builder reviveHealthFraction(Double v) { mount.reviveHealthFraction = v; return this; }
        public Builder favorite(boolean v) { mount.favorite = v; return this; }
        public Builder iconMaterial(String v) { mount.iconMaterial = v; return this; }
        public Builder iconModelData(int v) { mount.iconModelData = v; return this; }
        /**
         * Held apart from the working mount so that build picks the current time only when these
         * were never called.
         */
        public Builder createdAt(long v) { createdAt = v; return this; }
        public Builder updatedAt(long v) { updatedAt = v; return this; }

        /** A new mount from the values set so far; the builder can be used again afterwards. */
        public @NotNull Mount build() {
            // Fails fast with a NullPointerException naming the missing field; none of the
            // defaults below are applied until all four checks pass.
            Objects.requireNonNull(mount.id, "id");
            Objects.requireNonNull(mount.ownerUuid, "ownerUuid");
            Objects.requireNonNull(mount.type, "type");
            Objects.requireNonNull(mount.rarity, "rarity");
            // NOT NULL columns with a schema default: a null here takes that default.
            mount.sex = Objects.requireNonNullElse(mount.sex, "M");
            mount.ageStage = Objects.requireNonNullElse(mount.ageStage, "ADULT");
            mount.anchor = Objects.requireNonNullElse(mount.anchor, MountAnchor.STALL);
            // Example: createdAt(1000) alone gives createdAt 1000 and updatedAt 1000, and neither
            // set gives both the same current time. The builder's timestamp fields stay null, so a
            // second build without them takes a fresh time.
            mount.createdAt = createdAt != null ? createdAt : System.currentTimeMillis();
            mount.updatedAt = updatedAt != null ? updatedAt : mount.createdAt;
            // Cloning here is what lets the builder be reused: the defaults just written stay in
            // the builder's instance, but the caller gets its own.
            return mount.copy();
        }
    }
}
