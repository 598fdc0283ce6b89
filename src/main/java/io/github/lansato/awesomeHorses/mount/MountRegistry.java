package io.github.lansato.awesomeHorses.mount;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The in-memory registry of currently summoned mounts, keyed by mount UUID. */
public final class MountRegistry {

  /**
   * A plain HashMap with no synchronization, and one entry per mount id.
   */
  private final Map<UUID, SummonedMount> summoned = new HashMap<>();

  /** Registers a summoned mount, replacing any existing entry for the same id. */
  public void register(@NotNull SummonedMount mount) {
    // The entry is keyed by the mount record's id, so summoning the same mount twice keeps only
    // the latest entity.
    summoned.put(mount.id(), mount);
  }

  @Nullable
  public SummonedMount get(@NotNull UUID mountId) {
    return summoned.get(mountId);
  }

  public boolean contains(@NotNull UUID mountId) {
    return summoned.containsKey(mountId);
  }

  @Nullable
  public SummonedMount remove(@NotNull UUID mountId) {
    return summoned.remove(mountId);
  }

  /** A snapshot copy safe to iterate while the registry is mutated. */
  @NotNull
  public Collection<SummonedMount> snapshot() {
    return new ArrayList<>(summoned.values());
  }

  /** All summoned mounts owned by the given player. */
  @NotNull
  public List<SummonedMount> byOwner(@NotNull UUID ownerUuid) {
    // This scans every summoned mount and returns a new list. The list is empty when the owner has
    // none.
    List<SummonedMount> result = new ArrayList<>();
    for (SummonedMount mount : summoned.values()) {
      if (mount.getMount().getOwnerUuid().equals(ownerUuid)) {
        result.add(mount);
      }
    }
    return result;
  }

  public void clear() {
    // This drops only the entries. The entities themselves are not despawned here.
    summoned.clear();
  }
}
