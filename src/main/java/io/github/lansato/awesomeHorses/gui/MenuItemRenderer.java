/*
 * Converts a layout's ItemTemplate into a Bukkit ItemStack. The material comes first; then custom
 * model data, display name and lore are copied into the item meta when the template sets them.
 * Name and lore pass through MessageService.render with no placeholders and are then flattened to
 * section-sign legacy text, the form setDisplayName and setLore take.
 */
package io.github.lansato.awesomeHorses.gui;

import io.github.lansato.awesomeHorses.api.gui.ItemTemplate;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

/**
 * Renders an {@link ItemTemplate} into a Bukkit {@link ItemStack}: name and lore
 * lines are rendered through the {@link MessageService} and serialized to
 * legacy section-coloured text.
 */
public final class MenuItemRenderer {
    private final MessageService messages;

    public MenuItemRenderer(@NotNull MessageService messages) {
        this.messages = messages;
    }

    @NotNull
    public ItemStack render(@NotNull ItemTemplate template) {
        ItemStack item = new ItemStack(template.material());
        ItemMeta meta = item.getItemMeta();
        // Bukkit gives no meta for materials such as air, so those come back as a bare stack of
        // the material.
        if (meta == null) {
            return item;
        }

        Integer cmd = template.customModelData();
        if (cmd != null) {
            meta.setCustomModelData(cmd);
        }

        if (template.name() != null) {
            meta.setDisplayName(legacy(messages.render(template.name(), Map.of())));
        }

        if (!template.lore().isEmpty()) {
            // Lines keep the template's order, and an empty lore list means setLore is never
            // called.
            List<String> lore = new ArrayList<>(template.lore().size());
            for (String line : template.lore()) {
                lore.add(legacy(messages.render(line, Map.of())));
            }
            meta.setLore(lore);
        }

        item.setItemMeta(meta);
        return item;
    }

    private String legacy(Component component) {
        return LegacyComponentSerializer.legacySection().serialize(component);
    }
}
