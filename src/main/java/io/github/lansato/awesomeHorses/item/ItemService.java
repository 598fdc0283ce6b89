/*
 * Wires the item subsystem when enabled. It loads items.yml and parses its "items" section into an
 * ItemCatalog, then creates the NativeItemFactory. Last, it registers a NativeItemResolver over
 * that same catalog at normal priority. The catalog and factory exist only after enable(), so
 * their getters must not be called before it runs.
 */
package io.github.lansato.awesomeHorses.item;

import io.github.lansato.awesomeHorses.api.item.ItemResolverRegistry;
import io.github.lansato.awesomeHorses.api.item.ResolverPriority;
import io.github.lansato.awesomeHorses.config.ConfigUpdater;
import io.github.lansato.awesomeHorses.core.Service;
import io.github.lansato.awesomeHorses.creation.TemplateService;
import io.github.lansato.awesomeHorses.i18n.MessageService;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/** Loads the item catalog and registers the native resolver. */
public final class ItemService implements Service {

    private final JavaPlugin plugin;
    private final ItemKeys itemKeys;
    private final ItemResolverRegistry resolvers;
    private final MessageService messages;
    private final TemplateService templates;
    /**
     * Null until enable() runs; this field and itemFactory are reassigned on every enable call.
     */
    private ItemCatalog catalog;
    private NativeItemFactory itemFactory;

    public ItemService(@NotNull JavaPlugin plugin, @NotNull ItemKeys itemKeys,
                       @NotNull ItemResolverRegistry resolvers, @NotNull MessageService messages,
                       @NotNull TemplateService templates) {
        this.plugin = plugin;
        this.itemKeys = itemKeys;
        this.resolvers = resolvers;
        this.messages = messages;
        this.templates = templates;
    }

    @Override
    public void enable() {
        FileConfiguration config = ConfigUpdater.applyDefaults(plugin, "items.yml");
        this.catalog = ItemCatalog.load(config.getConfigurationSection("items"), plugin.getLogger());
        this.itemFactory = new NativeItemFactory(itemKeys, messages, templates, plugin.getLogger());
        // Runs after the catalog is assigned, so the resolver receives the loaded catalog rather
        // than null.
        resolvers.register(new NativeItemResolver(itemKeys, catalog), ResolverPriority.NORMAL);
    }

    public @NotNull ItemCatalog catalog() {
        return catalog;
    }

    public @NotNull NativeItemFactory itemFactory() {
        return itemFactory;
    }
}
