package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.creation.MountTemplate;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.minimessage.MiniMessage;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the in-world {@link ItemStack} for a config-defined {@link ItemDefinition}: stamps the id, role and (optional)
 * tier PDC, display name, lore and (optional) custom model data.
 */
public final class NativeItemFactory {

    /**
     * The fixed order generated modifier lines appear in the item lore.
     */
    private static final List<String> MODIFIER_LORE_ORDER =
            List.of("armor", "health", "regen", "speed", "jump", "safe_fall");

    private final ItemKeys keys;
    private final MessageService messages;
    private final TemplateService templates;
    private final Logger logger;

    public NativeItemFactory(@NotNull ItemKeys keys, @NotNull MessageService messages,
                             @NotNull TemplateService templates, @NotNull Logger logger) {
        this.keys = keys;
        this.messages = messages;
        this.templates = templates;
        this.logger = logger;
    }

    /**
     * Builds the item for the recipient's {@code language}.
     */
    @NotNull
    public ItemStack create(@NotNull ItemDefinition def, @NotNull String language) {
        // An unrecognised material name falls back to STONE with a warning, so one bad config
        // entry still yields an item instead of failing the build.
        Material material = Material.matchMaterial(def.material());
        if (material == null) {
            logger.warning("Item '" + def.id() + "' has invalid material '" + def.material() + "'; using STONE.");
            material = Material.STONE;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Suppress the auto-generated attributes / additional tooltip lines so the generated lore is all that shows.
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ADDITIONAL_TOOLTIP);
        // The id PDC is what NativeItemResolver and NativeItemPlacementGuard read back to
        // recognise this item.
        meta.getPersistentDataContainer().set(keys.id(), PersistentDataType.STRING, def.id());
        // The role is stored as its enum constant name.
        meta.getPersistentDataContainer().set(keys.role(), PersistentDataType.STRING, def.role().name());
        // Tier is written only when defined, so an item without a tier carries no tier key at all.
        if (def.tier() != null) {
            meta.getPersistentDataContainer().set(keys.tier(), PersistentDataType.STRING, def.tier());
        }
        // A zero or negative modelData leaves custom model data unset.
        if (def.modelData() > 0) {
            meta.setCustomModelData(def.modelData());
        }

        Component nameComponent = resolveName(def, language);
        // With neither a pack name nor a config displayName, the item keeps its vanilla material
        // name.
        if (nameComponent != null) {
            meta.setDisplayName(legacy(nameComponent));
        }

        // Final lore order is static lore, then a spacer and the generated lines, then a spacer
        // and the usable-by footer.
        List<String> lore = new ArrayList<>();
        for (Component lineComponent : resolveLore(def, language)) {
            lore.add(legacy(lineComponent));
        }

        // Generated stat / requirement lines are collected and laid out as one group after the static lore.
        List<String> generated = new ArrayList<>();
        appendModifierLore(generated, def, language);
        if (def.storageSlots() > 0) {
            generated.add(legacy(messages.component(language, "item.storage",
                    Map.of("slots", Integer.toString(def.storageSlots())))));
        }
        if (def.minLevel() > 0) {
            generated.add(legacy(messages.component(language, "item.requires-level",
                    Map.of("level", Integer.toString(def.minLevel())))));
        }
        appendGenerated(lore, generated);

        appendTemplateLore(lore, def, language);
        // Lore is set only when some line exists, so an item with nothing to show gets no lore
        // list.
        if (!lore.isEmpty()) {
            meta.setLore(lore);
        }
        item.setItemMeta(meta);
        return item;
    }

    // ── Lore assembly ─────────────────────────────────────────────────────────

    /**
     * The item's display name in {@code language}: the message-pack {@code item.<id>.name} entry, else the config-defined
     * {@code displayName} deserialized as MiniMessage, else {@code null}.
     */
    @Nullable
    private Component resolveName(ItemDefinition def, String language) {
        Component fromPack = messages.componentOrNull(language, "item." + def.id() + ".name", Map.of());
        if (fromPack != null) {
            return fromPack;
        }
        return def.displayName() != null ? MiniMessage.miniMessage().deserialize(def.displayName()) : null;
    }

    /**
     * The item's static lore in {@code language}: the message-pack {@code item.<id>.lore} list, else the config-defined
     * {@code lore} lines deserialized as MiniMessage.
     */
    @NotNull
    private List<Component> resolveLore(ItemDefinition def, String language) {
        List<Component> fromPack = messages.componentList(language, "item." + def.id() + ".lore", Map.of());
        // A pack entry wins even when it is an empty list, which hides the config lore entirely.
        if (fromPack != null) {
            return fromPack;
        }
        List<Component> fallback = new ArrayList<>();
        for (String line : def.lore()) {
            fallback.add(MiniMessage.miniMessage().deserialize(line));
        }
        return fallback;
    }

    /**
     * Appends one modifier line per non-zero stat in canonical {@link #MODIFIER_LORE_ORDER}, through the
     * {@code item.modifier.<key>} templates from the selected message pack.
     */
    private void appendModifierLore(List<String> lore, ItemDefinition def, String language) {
        Map<String, Double> modifiers = def.modifiers();
        for (String key : MODIFIER_LORE_ORDER) {
            Double value = modifiers.get(key);
            // Missing and zero modifiers produce no line; -0.0 compares equal to zero and is
            // skipped too.
            if (value != null && value != 0d) {
                lore.add(legacy(messages.component(language, "item.modifier." + key,
                        Map.of("value", formatModifier(key, value)))));
            }
        }
    }

    /**
     * Appends the generated lines after the existing lore, separated by a blank spacer line when there is lore already.
     * Does nothing when there are no generated lines.
     */
    static void appendGenerated(@NotNull List<String> lore, @NotNull List<String> generated) {
        if (generated.isEmpty()) {
            return;
        }
        // The spacer only separates two groups and is never the first lore line.
        if (!lore.isEmpty()) {
            lore.add(" ");
        }
        lore.addAll(generated);
    }

    /**
     * Appends the "Usable by:" footer only when the item is restricted to specific templates, so a universal item keeps
     * clean lore. The template display names are resolved from the {@link TemplateService}.
     */
    private void appendTemplateLore(List<String> lore, ItemDefinition def, String language) {
        List<String> allowed = def.allowedTemplates();
        if (allowed.isEmpty()) {
            return;
        }
        lore.add(" "); // a blank spacer line, like the spacer before the generated stat block
        lore.add(legacy(messages.component(language, "item.usable-by", Map.of())));
        for (String templateKey : allowed) {
            lore.add(legacy(messages.component(language, "item.usable-by-entry",
                    Map.of("name", templateDisplayName(templateKey)))));
        }
    }

    /**
     * The template's display name, or its key if unresolved or blank.
     */
    private String templateDisplayName(String templateKey) {
        MountTemplate template = templates.get(templateKey);
        // A template unknown to the TemplateService, or one with a blank name, shows the raw key
        // instead.
        return template != null && template.displayName() != null && !template.displayName().isBlank()
                ? template.displayName() : templateKey;
    }

    /**
     * Formats one modifier value for the lore line, with a leading {@code +} for positive values. Speed/jump are rendered
     * with one decimal; regen with up to three decimals (trailing zeros trimmed); other stats as whole numbers when
     * integral, else one decimal.
     */
    private String formatModifier(String key, double value) {
        String magnitude;
        if (key.equals("speed") || key.equals("jump")) {
            // Locale.ROOT keeps '.' as the decimal separator whatever the server locale, which the
            // regen trimming below relies on.
            magnitude = String.format(Locale.ROOT, "%.1f", value);
        } else if (key.equals("regen")) {
            // Example: 0.05 formats as "0.050" and trims to "0.05"; 2.0 formats as "2.000", then
            // "2.", then "2".
            magnitude = String.format(Locale.ROOT, "%.3f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
        } else {
            // Example: 4.0 becomes "4" and 2.5 becomes "2.5".
            magnitude = value == Math.rint(value) ? Integer.toString((int) value) : String.format(Locale.ROOT, "%.1f", value);
        }
        // Negative values already carry a minus sign from the formatting, so only positives get a
        // prefix, e.g. armor 4.0 gives "+4".
        return (value > 0 ? "+" : "") + magnitude;
    }

    private String legacy(Component component) {
        // Section-sign legacy text, because the Bukkit display name and lore setters used above
        // take plain strings.
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
