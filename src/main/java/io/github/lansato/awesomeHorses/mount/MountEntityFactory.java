/*
 * Turns a stored Mount record into a live, tamed horse-family entity. spawn picks the entity class
 * from the mount type and hands hydrate to World.spawn, so the id tag, ownership, attributes,
 * equipment, coat and model are all set before the entity joins the world. The display name is
 * applied after spawning and can also be refreshed on its own through applyDisplayName. hydrate
 * parses the equipment JSON once, and that same snapshot feeds both the attribute modifiers and
 * the native inventory slots.
 */
package io.github.lansato.awesomeHorses.mount;

import io.github.lansato.awesomeHorses.api.model.ModelService;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.gui.MountDisplay;
import io.github.lansato.awesomeHorses.item.ItemCatalog;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.mount.model.MountStats;
import io.github.lansato.awesomeHorses.mount.model.MountType;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Horse;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mule;
import org.bukkit.entity.SkeletonHorse;
import org.bukkit.entity.ZombieHorse;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/** Spawns and applies mount entities. */
public final class MountEntityFactory {

  private final MountKeys keys;
  private final ModelService modelService;
  private final ConfigService config;
  private final TemplateService templates;
  private final ItemCatalog itemCatalog;
  private final MountAttributeModifiers attributeModifiers;
  private final MountStatApplier statApplier;
  /**
   * Built here rather than injected; the class holds no fields, so one instance serves every
   * spawn.
   */
  private final MountNativeEquipment nativeEquipment = new MountNativeEquipment();
  private final Logger logger;

  public MountEntityFactory(
      @NotNull MountKeys keys,
      @NotNull ModelService modelService,
      @NotNull ConfigService config,
      @NotNull TemplateService templates,
      @NotNull ItemCatalog itemCatalog,
      @NotNull MountAttributeModifiers modifiers,
      @NotNull MountStatApplier statApplier,
      @NotNull Logger logger) {
    this.keys = keys;
    this.modelService = modelService;
    this.config = config;
    this.templates = templates;
    this.itemCatalog = itemCatalog;
    this.attributeModifiers = modifiers;
    this.statApplier = statApplier;
    this.logger = logger;
  }

  /** Spawns the mount at {@code location} and configures every inherent property. */
  @NotNull
  public LivingEntity spawn(@NotNull Location location, @NotNull Mount mount) {
    World world = location.getWorld();
    // A location without a world cannot spawn anything, so this fails loudly instead of returning
    // a half-built mount.
    if (world == null) {
      throw new IllegalStateException("Cannot summon mount: location has no world.");
    }
    // Bukkit runs the consumer on the new entity before adding it to the world, so the mount is
    // never visible untamed, unequipped or without its id tag.
    AbstractHorse entity =
        world.spawn(location, entityClass(mount.getType()), horse -> hydrate(horse, mount));
    // Runs after spawning because it only needs the finished entity, and it is shared with callers
    // that refresh the name later.
    applyDisplayName(entity, mount);
    return entity;
  }

  private Class<? extends AbstractHorse> entityClass(MountType type) {
    // A switch expression over the enum with no default, so adding a MountType constant stops
    // compilation until a case is mapped here.
    return switch (type) {
      case HORSE -> Horse.class;
      case DONKEY -> Donkey.class;
      case MULE -> Mule.class;
      case CAMEL -> Camel.class;
      case SKELETON_HORSE -> SkeletonHorse.class;
      case ZOMBIE_HORSE -> ZombieHorse.class;
    };
  }

  private void hydrate(AbstractHorse horse, Mount mount) {
    // The UUID string is the only link from the entity back to its record; MountKeys reads it back
    // and treats a malformed value as absent.
    horse.getPersistentDataContainer()
        .set(keys.mountId(), PersistentDataType.STRING, mount.getId().toString());

    horse.setTamed(true);
    horse.setOwner(Bukkit.getOfflinePlayer(mount.getOwnerUuid()));
    horse.setAdult();
    horse.setPersistent(true);
    horse.setRemoveWhenFarAway(false);
    // With wandering disabled, AI is switched off entirely rather than just restricted.
    horse.setAI(config.isAllowWander());

    // Attributes (with revive scaling) and equipment-derived modifiers.
    applyAttributes(horse, mount);
    // Parsed once so the modifier pass and the slot sync below both work from the same snapshot.
    MountEquipment equipment = MountEquipment.fromJson(mount.getEquipmentJson());
    attributeModifiers.apply(horse, mount, equipment, itemCatalog);

    // Native inventory slots derived from the single equipment record.
    nativeEquipment.sync(horse, equipment, itemCatalog);

    applyCoat(horse, mount);

    // Hand the mount to the model adapter.
    modelService.applyModel(horse, mount.getModelId());
  }

  private void applyAttributes(AbstractHorse horse, Mount mount) {
    MountStats stats =
        MountStats.from(
            mount,
            templates.growthFor(mount.getTemplateId()),
            config.rarityGrowthMultiplier(mount.getRarity()));
    statApplier.applyBase(horse, stats);
    // A non-positive health stat leaves health as the base attributes set it.
    if (stats.health() > 0) {
      horse.setHealth(spawnHealth(stats.health(), mount.getReviveHealthFraction()));
    }
  }

  /**
   * Spawn health, honoring a pending revive. A revived mount spawns at the given fraction of its
   * max health (clamped so it is always at least alive); an ordinary summon uses full health.
   */
  private double spawnHealth(double maxHealth, Double reviveHealthFraction) {
    // Null means no revive is pending.
    if (reviveHealthFraction == null) {
      return maxHealth;
    }
    // Worked example: max 20 with fraction 0.25 gives 5; fraction 0.01 gives 0.2, which is raised
    // to 1; fraction 1.5 is first cut to 1.0, giving 20.
    double fraction = Math.max(0.0, Math.min(1.0, reviveHealthFraction));
    return Math.max(1.0, Math.min(maxHealth, maxHealth * fraction));
  }

  private void applyCoat(AbstractHorse horse, Mount mount) {
    // Coat is a horse-only trait; donkeys/mules/camels/undead horses have none.
    if (!(horse instanceof Horse plainHorse)) {
      return;
    }
    // Null keeps the coat the entity spawned with; valueOf needs the exact enum constant name, and
    // an unknown name only logs a warning so spawning continues.
    if (mount.getCoatColor() != null) {
      try {
        plainHorse.setColor(Horse.Color.valueOf(mount.getCoatColor()));
      } catch (IllegalArgumentException ex) {
        logger.warning("Unknown coat color '" + mount.getCoatColor() + "' for mount " + mount.getId());
      }
    }
    if (mount.getCoatStyle() != null) {
      try {
        plainHorse.setStyle(Horse.Style.valueOf(mount.getCoatStyle()));
      } catch (IllegalArgumentException ex) {
        logger.warning("Unknown coat style '" + mount.getCoatStyle() + "' for mount " + mount.getId());
      }
    }
  }

  /**
   * Applies (or refreshes) the floating display name from the configured format, if the mount has
   * a non-blank display name.
   */
  public void applyDisplayName(@NotNull LivingEntity entity, @NotNull Mount mount) {
    String displayName = mount.getDisplayName();
    // Nothing is cleared here, so an entity keeps any name it already carries when the mount has
    // none.
    if (displayName == null || displayName.isBlank()) {
      return;
    }
    // The formatted component is flattened to section-sign legacy text because setCustomName takes
    // a plain String.
    String legacy =
        LegacyComponentSerializer.legacySection()
            .serialize(MountDisplay.name(mount, config));
    entity.setCustomName(legacy);
    entity.setCustomNameVisible(true);
  }
}
