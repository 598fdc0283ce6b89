package io.github.lansato.awesomeHorses.mount;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Centralizes the persistent-data key {@code mount_id}. It ties a mount entity (when summoned) or
 * a mount item (between summons) back to its record. Only the UUID is stored.
 */
public final class MountKeys {

  private final NamespacedKey mountId;

  public MountKeys(@NotNull Plugin plugin) {
    // The namespace comes from the plugin, so changing the plugin name or this key string leaves
    // existing entities and items unreadable.
    this.mountId = new NamespacedKey(plugin, "mount_id");
  }

  @NotNull
  public NamespacedKey mountId() {
    return mountId;
  }

  /** Reads the mount UUID from a summoned mount entity, if it carries one. */
  @NotNull
  public Optional<UUID> readMountId(@NotNull Entity entity) {
    return readFrom(entity.getPersistentDataContainer());
  }

  /** Reads the mount UUID from a mount item stack, if it carries one. */
  @NotNull
  public Optional<UUID> readMountId(@NotNull ItemStack item) {
    ItemMeta meta = item.getItemMeta();
    // A stack without meta cannot carry the id and reads as not a mount.
    return meta == null ? Optional.empty() : readFrom(meta.getPersistentDataContainer());
  }

  /** Writes the mount UUID into the meta of a mount item being built. */
  public void writeMountId(@NotNull ItemMeta meta, @NotNull UUID mountIdentifier) {
    // This uses the same STRING form that the entity factory writes, so items and entities decode
    // through one path.
    meta.getPersistentDataContainer()
        .set(mountId, PersistentDataType.STRING, mountIdentifier.toString());
  }

  private Optional<UUID> readFrom(PersistentDataContainer container) {
    String raw = container.get(mountId, PersistentDataType.STRING);
    if (raw == null) {
      return Optional.empty();
    }
    // A malformed stored string reads as empty instead of throwing, so callers treat it as "not a
    // mount".
    try {
      return Optional.of(UUID.fromString(raw));
    } catch (IllegalArgumentException ex) {
      return Optional.empty();
    }
  }
}
