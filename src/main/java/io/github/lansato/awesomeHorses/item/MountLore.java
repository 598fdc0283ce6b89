/*
 * Builds Adventure text lines that describe a mount, both as item viewer lore (build) and as info
 * command output (info). Both entry points recompute effective stats from the mount, its template
 * growth, the rarity growth multiplier and the item catalog. They then share the same rarity,
 * level, stat and equipment helpers, so a change to a helper shows in both outputs. Nothing is
 * cached, and each call reads the current mount state and the clock.
 */
package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.api.item.ItemRole;
import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.gui.MountDisplay;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.leveling.BondDecay;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.MiniMessage;
import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountEquipment;
import io.github.lansato.awesomeHorses.mount.model.MountStats;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the lore shared by the GUI item viewer and the mount info output.
 * Structure: rarity, level and exp, the stat lines, then an items divider and all equipped items
 * when any are equipped.
 */
public final class MountLore {

    private final MessageService messages;
    private final ConfigService config;
    private final TemplateService templates;
    private final ItemCatalog catalog;

    public MountLore(@NotNull MessageService messages, @NotNull ConfigService config,
                     @NotNull TemplateService templates, @NotNull ItemCatalog catalog) {
        this.messages = messages;
        this.config = config;
        this.templates = templates;
        this.catalog = catalog;
    }

    /** Rebuilds the viewer lore from the mount's current exp, level, effective stats, and items. */
    public @NotNull List<Component> build(@NotNull Mount mount, @NotNull String language) {
        // Recomputed on every call, so the lore reflects the mount's current template, rarity and
        // equipped items.
        EffectiveStats stats = EffectiveStats.of(mount, templates.growthFor(mount.getTemplateId()),
                config.rarityGrowthMultiplier(mount.getRarity()), catalog);
        List<Component> lore = new ArrayList<>();
        lore.add(rarityLine(mount, language));
        lore.add(levelLine(mount, language));
        // A blank spacer line before the stats divider; info adds neither.
        lore.add(Component.text(" "));
        lore.add(messages.component(language, "item.lore.stats-divider", Map.of()));
        addStatBlock(lore, mount, language, stats);
        addEquipmentBlock(lore, mount, language);
        return lore;
    }

    /** Builds the mount info output from the same live mount state as the GUI viewer. */
    public @NotNull List<Component> info(@NotNull Mount mount, @NotNull String language) {
        EffectiveStats stats = EffectiveStats.of(mount, templates.growthFor(mount.getTemplateId()),
                config.rarityGrowthMultiplier(mount.getRarity()), catalog);
        List<Component> lines = new ArrayList<>();
        lines.add(messages.component(language, "command.info.header", Map.of()));
        lines.add(MountDisplay.name(mount, config));
        lines.add(rarityLine(mount, language));
        lines.add(levelLine(mount, language));
        addStatBlock(lines, mount, language, stats);
        addEquipmentBlock(lines, mount, language);
        lines.add(messages.component(language, "command.info.footer", Map.of()));
        return lines;
    }

    private Component rarityLine(Mount mount, String language) {
        // The rarity name goes in the second map, which carries Component placeholders, while the
        // first map carries plain strings.
        return messages.component(language, "menu.management.stats.rarity", Map.of(),
                Map.of("rarity", messages.rarityName(language, mount.getRarity())));
    }

    private Component levelLine(Mount mount, String language) {
        return messages.component(language, "item.lore.level", Map.of(
                "level", Integer.toString(mount.getLevel()),
                "exp", expText(mount)));
    }

    private void addStatBlock(List<Component> lines, Mount mount, String language,
                              EffectiveStats stats) {
        lines.add(messages.component(language, "item.lore.health",
                Map.of("health", format(stats.health()))));
        lines.add(messages.component(language, "item.lore.regen",
                Map.of("regen", formatRegen(stats.regen()))));
        lines.add(messages.component(language, "item.lore.speed",
                Map.of("speed", formatBlocks(MountStats.speedInBlocksPerSecond(stats.speed())))));
        // Acceleration and safe fall are listed only when positive; the other stats always appear.
        if (stats.acceleration() > 0.0) {
            lines.add(messages.component(language, "item.lore.acceleration",
                    Map.of("acceleration", formatBlocks(stats.acceleration()))));
        }
        lines.add(messages.component(language, "item.lore.jump",
                Map.of("jump", formatBlocks(MountStats.jumpHeightInBlocks(stats.jump())))));
        if (stats.safeFall() > 0.0) {
            lines.add(messages.component(language, "item.lore.safe-fall",
                    Map.of("safe_fall", formatWhole(stats.safeFall()))));
        }
        lines.add(messages.component(language, "item.lore.armor",
                Map.of("armor", formatWhole(stats.armor()))));
        // Bond is decayed against the current time, so two calls on an unchanged mount can show
        // different values.
        int bond = BondDecay.effectiveBond(mount.getBond(), mount.getLastRidden(),
                System.currentTimeMillis(), config.getBondDecay());
        lines.add(messages.component(language, "menu.management.stats.bond",
                Map.of("bond", Integer.toString(bond))));
    }

    private void addEquipmentBlock(List<Component> out, Mount mount, String language) {
        // Equipment is parsed from the mount's JSON on every call.
        MountEquipment equipment = MountEquipment.fromJson(mount.getEquipmentJson());
        List<ItemRole> worn = wornRolesInOrder(equipment);
        // With nothing equipped, no blank line or items divider is added either.
        if (worn.isEmpty()) return;
        out.add(Component.text(" "));
        out.add(messages.component(language, "item.lore.items-divider", Map.of()));
        for (ItemRole role : worn) {
            String definitionId = equipment.get(role).orElseThrow(); // non-empty: wornRolesInOrder filters to filled roles
            // The slot label key comes from the lower-cased role name, e.g. HORSESHOE reads
            // "item.slot.horseshoe". It is passed as a plain-string placeholder, while the item
            // name goes in as a component.
            String slot = messages.raw(language, "item.slot." + role.name().toLowerCase(Locale.ROOT));
            Component itemName = itemName(definitionId, language);
            out.add(messages.component(language, "item.lore.equipment-line",
                    Map.of("slot", slot), Map.of("item", itemName)));
        }
    }

    /**
     * The equipped slots to list, in display order — only slots that currently hold an item.
     */
    static @NotNull List<ItemRole> wornRolesInOrder(@NotNull MountEquipment equipment) {
        // Roles absent from EQUIPMENT_DISPLAY_ORDER are never listed, even if the equipment holds
        // them.
        List<ItemRole> worn = new ArrayList<>();
        for (ItemRole role : EQUIPMENT_DISPLAY_ORDER) {
            if (equipment.get(role).isPresent()) worn.add(role);
        }
        return worn;
    }

    /**
     * Display order for the worn-equipment block — by slot, not alphabetical.
     */
    private static final List<ItemRole> EQUIPMENT_DISPLAY_ORDER = List.of(
            ItemRole.SADDLE,
            ItemRole.ARMOR,
            ItemRole.ELYTRA,
            ItemRole.HORSESHOE,
            ItemRole.STORAGE);

    /**
     * The item's player-facing name: its {@code item.<id>.name} translation when one exists, else
     * its configured {@code items.yml} display name, else the raw definition id.
     */
    private Component itemName(String definitionId, String language) {
        Component translated = messages.componentOrNull(language, "item." + definitionId + ".name", Map.of());
        if (translated != null) return translated;
        // An id that has no translation and is no longer in the catalog drops through to the raw
        // id.
        ItemDefinition definition = catalog.get(definitionId);
        if (definition != null && definition.displayName() != null) {
            // The configured name is parsed as MiniMessage markup, so a tag such as <gold> becomes
            // styling.
            return MiniMessage.miniMessage().deserialize(definition.displayName());
        }
        return Component.text(definitionId);
    }

    private String expText(Mount mount) {
        // At or above the template's max level (from templates.maxLevelFor, given the config max),
        // the text is "MAX" instead of a ratio.
        if (mount.getLevel() >= templates.maxLevelFor(mount.getTemplateId(), config.getMaxLevel())) return "MAX";
        // Otherwise shows exp over the curve's value for the current level, e.g. exp 40 with 100
        // required gives "40/100".
        long required = config.getLevelCurve().expForLevel(mount.getLevel());
        return mount.getExp() + "/" + required;
    }

    private String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the server locale, so health
        // 20.0 prints "20.00".
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private String formatRegen(double value) {
        // Regen gets three decimals, e.g. 0.05 prints "0.050".
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private String formatBlocks(double value) {
        // One decimal place, e.g. 2.345 prints "2.3".
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private String formatWhole(double value) {
        // Whole values drop the fraction, so 4.0 prints "4" while 4.5 prints "4.5".
        return value == Math.rint(value)
                ? Integer.toString((int) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }
}
