package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A currently summoned (alive) mount: the database record paired with its entity. */
public final class SummonedMount {

  private final Mount mount;
  private final LivingEntity entity;
  /**
   * The set is always an immutable copy, so getTrusted hands out an unmodifiable set, and changes
   * must go through setTrusted.
   */
  private Set<UUID> trusted;
  private long lastUsedMillis;
  /**
   * Distance is added per sample and subtracted by callers as it is consumed, with no clamp here.
   */
  private double accumulatedDistance;
  private @Nullable Location lastSampleLocation;
  private boolean returningToOwner;
  /** True once the one in-air second jump has been spent. */
  private boolean doubleJumpUsed;

  /** Multiplier on the mount's movement speed (1.0 = full speed). */
  private double speedFraction = 1.0;

  /** Memoized, rider-independent glider flags, keyed by the equipment JSON they were derived from. */
  private Set<String> gliderFlags;

  /**
   * The exact equipment JSON instance the cached flags were computed from, compared by identity.
   */
  private String gliderFlagsEquipmentJson;

  public SummonedMount(
      @NotNull Mount mount,
      @NotNull LivingEntity entity,
      @NotNull Set<UUID> trusted,
      long lastUsedMillis) {
    this.mount = mount;
    this.entity = entity;
    // Set.copyOf throws on null elements.
    this.trusted = Set.copyOf(trusted);
    this.lastUsedMillis = lastUsedMillis;
  }

  @NotNull
  public UUID id() {
    return mount.getId();
  }

  @NotNull
  public Mount getMount() {
    return mount;
  }

  @NotNull
  public LivingEntity getEntity() {
    return entity;
  }

  @NotNull
  public Set<UUID> getTrusted() {
    return trusted;
  }

  public void setTrusted(@NotNull Set<UUID> trusted) {
    this.trusted = Set.copyOf(trusted);
  }

  public long getLastUsedMillis() {
    return lastUsedMillis;
  }

  public void setLastUsedMillis(long lastUsedMillis) {
    this.lastUsedMillis = lastUsedMillis;
  }

  /** Distance accumulated since it was last reduced. */
  public double getAccumulatedDistance() {
    return accumulatedDistance;
  }

  public void addAccumulatedDistance(double distance) {
    this.accumulatedDistance += distance;
  }

  public void reduceAccumulatedDistance(double distance) {
    this.accumulatedDistance -= distance;
  }

  @Nullable
  public Location getLastSampleLocation() {
    return lastSampleLocation;
  }

  public void setLastSampleLocation(@Nullable Location lastSampleLocation) {
    this.lastSampleLocation = lastSampleLocation;
  }

  public boolean isReturningToOwner() {
    return returningToOwner;
  }

  public void setReturningToOwner(boolean returningToOwner) {
    this.returningToOwner = returningToOwner;
  }

  public boolean isDoubleJumpUsed() {
    return doubleJumpUsed;
  }

  public void setDoubleJumpUsed(boolean doubleJumpUsed) {
    this.doubleJumpUsed = doubleJumpUsed;
  }

  public double getSpeedFraction() {
    return speedFraction;
  }

  public void setSpeedFraction(double speedFraction) {
    this.speedFraction = speedFraction;
  }

  /**
   * The glider flags for the given equipment JSON if they were last computed from that same JSON
   * instance (and are therefore still valid); otherwise {@code null}. Flags are rider-independent,
   * so they can be memoized against the equipment snapshot and recomputed only when it changes.
   */
  @Nullable
  public Set<String> gliderFlagsFor(@Nullable String equipmentJson) {
    // Identity comparison is deliberate: a distinct string with equal content misses and forces a
    // recompute. Before any cache call both fields are null, so a null JSON still returns null.
    return gliderFlagsEquipmentJson == equipmentJson ? gliderFlags : null;
  }

  public void cacheGliderFlags(@Nullable String equipmentJson, @NotNull Set<String> flags) {
    // The flags set is stored as passed, not copied.
    this.gliderFlagsEquipmentJson = equipmentJson;
    this.gliderFlags = flags;
  }
}
