/*
 * Loads messages from the language files bundled in the plugin jar and from the lang folder in the
 * data directory, then sends or renders them through Adventure. enable passes each bundled file to
 * ConfigUpdater.applyDefaults and then calls reload. reload builds a fresh MessageCatalog and
 * pushes the default language's rarity colors and mount type names into ConfigService. Every
 * lookup reads the current catalog, so reload must have run before any of them. Players get their
 * client language when per-player locale is on and the catalog knows that language; all other
 * senders get the configured default.
 */
package io.github.lansato.awesomeHorses.i18n;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.config.ConfigUpdater;
import io.github.lansato.awesomeHorses.core.Service;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.platform.bukkit.BukkitAudiences;
import io.github.lansato.awesomeHorses.lib.kyori.adventure.text.Component;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MessageService implements Service {

    /**
     * Language codes shipped in the jar as lang/<code>.yml; both copyBundledResources and the
     * bundled layer of loadCatalog iterate this list.
     */
    private static final List<String> BUNDLED_LANGUAGES = List.of("de", "en");

    private static final String PREFIX =
            "<#F5F5DC><bold>Awesome</bold><gold><bold>Horses</bold></gold> "
                    + "<dark_gray>»</dark_gray> <gray>";

    private final JavaPlugin plugin;
    private final BukkitAudiences audiences;
    private final ConfigService config;
    private final MessageRenderer renderer = new MessageRenderer();
    /**
     * Rendered once at construction and prepended by send, while sendRaw leaves it off. It depends
     * on renderer being declared above it, because field initializers run in order.
     */
    private final Component prefix = renderer.render(PREFIX, Map.of());

    /**
     * Null until the first reload, then replaced as a whole on each reload.
     */
    private MessageCatalog catalog;

    public MessageService(@NotNull JavaPlugin plugin,
                          @NotNull BukkitAudiences audiences,
                          @NotNull ConfigService config) {
        this.plugin = plugin;
        this.audiences = audiences;
        this.config = config;
    }

    @Override
    public void enable() {
        copyBundledResources();
        reload();
    }

    public void reload() {

        // The catalog is assigned before colors and names are registered, so both read the newly
        // loaded entries.
        this.catalog = loadCatalog(new File(plugin.getDataFolder(), "lang"));

        registerRarityColors();
        registerTypeNames();
    }

    private void registerRarityColors() {

        var colors = new HashMap<Rarity, String>();
        var language = config.defaultLanguage();

        for (var rarity : Rarity.values()) {

            // Only rarities whose color key exists are passed on, so the map given to
            // ConfigService may be partial or empty.
            var key = rarityColorKey(rarity);
            if (catalog.has(language, key)) {
                colors.put(rarity, catalog.raw(language, key));
            }
        }

        config.applyRarityColors(colors);
    }

    private void registerTypeNames() {

        var names = new HashMap<MountType, String>();
        var language = config.defaultLanguage();

        for (var type : MountType.values()) {

            // Uses the enum constant name unchanged, so a constant ABC reads mount-type.ABC,
            // whereas rarity keys are lowercased.
            var key = "mount-type." + type.name();
            if (catalog.has(language, key)) {
                names.put(type, catalog.raw(language, key));
            }
        }

        config.applyTypeNames(names);
    }

    private void copyBundledResources() {

        for (String language : BUNDLED_LANGUAGES) {
            ConfigUpdater.applyDefaults(plugin, "lang/" + language + ".yml");
        }
    }

    private MessageCatalog loadCatalog(File languageDirectory) {

        Map<String, Map<String, String>> translations = new HashMap<>();
        Map<String, Map<String, List<String>>> lists = new HashMap<>();

        for (String language : BUNDLED_LANGUAGES) {

            // Bundled entries form the base layer, and a language is added only when its resource
            // yields at least one string or list entry.
            FileConfiguration bundled = readBundled(language);
            if (bundled != null) {

                var scalars = flatten(bundled);
                if (!scalars.isEmpty()) {
                    translations.put(language, new HashMap<>(scalars));
                }

                var listEntries = flattenLists(bundled);
                if (!listEntries.isEmpty()) {
                    lists.put(language, new HashMap<>(listEntries));
                }
            }
        }

        // listFiles returns null when the folder is missing or unreadable, and then only bundled
        // entries are used. The filter ignores case, so DE.YML matches.
        File[] files = languageDirectory.listFiles(
                (dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));

        if (files != null) {

            // Files in the data folder override the bundled entries
            for (File file : files) {

                // DE.yml becomes de. putAll lets each key from the folder replace the bundled one,
                // while bundled keys absent from the file survive. computeIfAbsent adds the
                // language even for an empty file, so hasLanguage reports it as known.
                String language = stripExtension(file.getName());
                FileConfiguration yaml = YamlConfiguration.loadConfiguration(file);

                translations.computeIfAbsent(language, key -> new HashMap<>())
                        .putAll(flatten(yaml));
                lists.computeIfAbsent(language, key -> new HashMap<>())
                        .putAll(flattenLists(yaml));
            }
        }

        return new MessageCatalog(translations, lists, config.defaultLanguage());
    }

    private FileConfiguration readBundled(String language) {

        // getResource returns null when the jar has no such entry. An IOException, for example one
        // thrown while closing the stream, is logged and treated the same as a missing resource.
        try (InputStream stream = plugin.getResource("lang/" + language + ".yml")) {

            if (stream == null) {
                return null;
            }
            return YamlConfiguration.loadConfiguration(
                    new InputStreamReader(stream, StandardCharsets.UTF_8));

        } catch (IOException ex) {
            plugin.getLogger().warning(
                    "Could not read bundled language '" + language + "': " + ex.getMessage());
            return null;
        }
    }

    private Map<String, String> flatten(FileConfiguration yaml) {

        Map<String, String> entries = new HashMap<>();
        // getKeys(true) walks nested sections and returns full dotted paths such as
        // rarity.common.name; only string leaves are kept, so sections, numbers and lists are
        // skipped.
        for (String key : yaml.getKeys(true)) {
            if (yaml.isString(key)) {
                entries.put(key, yaml.getString(key));
            }
        }
        return entries;
    }

    private Map<String, List<String>> flattenLists(FileConfiguration yaml) {

        Map<String, List<String>> entries = new HashMap<>();
        for (String key : yaml.getKeys(true)) {
            if (yaml.isList(key)) {
                entries.put(key, List.copyOf(yaml.getStringList(key)));
            }
        }
        return entries;
    }

    private String stripExtension(String fileName) {

        // lastIndexOf keeps earlier dots, so en.old.yml yields en.old.
        int dot = fileName.lastIndexOf('.');
        String base = dot >= 0 ? fileName.substring(0, dot) : fileName;
        return base.toLowerCase(Locale.ROOT);
    }

    public void send(@NotNull CommandSender recipient, @NotNull String key) {
        send(recipient, key, Map.of());
    }

    public void send(@NotNull CommandSender recipient,
                     @NotNull String key,
                     @NotNull Map<String, String> placeholders) {
        send(recipient, key, placeholders, Map.of());
    }

    public void send(@NotNull CommandSender recipient,
                     @NotNull String key,
                     @NotNull Map<String, String> stringPlaceholders,
                     @NotNull Map<String, Component> componentPlaceholders) {

        // Console and other non-player senders always use the default language.
        var language = recipient instanceof Player player
                ? resolveLanguage(player)
                : config.defaultLanguage();

        var message = renderer.render(
                catalog.raw(language, key), stringPlaceholders, componentPlaceholders);

        audiences.sender(recipient).sendMessage(prefix.append(message));
    }

    public void sendRaw(@NotNull CommandSender recipient, @NotNull Component component) {
        audiences.sender(recipient).sendMessage(component);
    }

    @NotNull
    public String raw(@NotNull String language, @NotNull String key) {
        return catalog.raw(language, key);
    }

    @NotNull
    public Component render(@NotNull String miniMessage, @NotNull Map<String, String> placeholders) {
        return renderer.render(miniMessage, placeholders);
    }

    @NotNull
    public Component component(@NotNull String language,
                               @NotNull String key,
                               @NotNull Map<String, String> placeholders) {
        return renderer.render(catalog.raw(language, key), placeholders);
    }

    @Nullable
    public Component componentOrNull(@NotNull String language,
                               @NotNull String key,
                               @NotNull Map<String, String> placeholders) {
        // Returns null instead of the key text when neither the language nor the default has the
        // key, so callers can tell a missing entry apart.
        return catalog.has(language, key)
                ? renderer.render(catalog.raw(language, key), placeholders) : null;
    }

    @Nullable
    public List<Component> componentList(@NotNull String language,
                                         @NotNull String key,
                                         @NotNull Map<String, String> placeholders) {

        // Each list entry becomes its own component rendered with the same placeholders.
        List<String> raw = catalog.rawList(language, key);
        if (raw == null) {
            return null;
        }

        List<Component> lines = new ArrayList<>(raw.size());
        for (String line : raw) {
            lines.add(renderer.render(line, placeholders));
        }
        return lines;
    }

    @NotNull
    public Component component(@NotNull String language,
                               @NotNull String key,
                               @NotNull Map<String, String> stringPlaceholders,
                               @NotNull Map<String, Component> componentPlaceholders) {
        return renderer.render(catalog.raw(language, key), stringPlaceholders, componentPlaceholders);
    }

    @NotNull
    public Component rarityName(@NotNull String language, @NotNull Rarity rarity) {

        var colorKey = rarityColorKey(rarity);
        // has and raw both fall back to the default language, so <white> is used only when neither
        // language defines the color. The color markup is prefixed to the name and the two are
        // parsed together, so <gold> plus Rare renders as gold text, and any tags inside the name
        // are interpreted as well.
        var color = catalog.has(language, colorKey) ? catalog.raw(language, colorKey) : "<white>";
        var name = catalog.raw(language, "rarity." + rarity.name().toLowerCase(Locale.ROOT) + ".name");

        return renderer.render(color + name, Map.of());
    }

    private static String rarityColorKey(@NotNull Rarity rarity) {
        return "rarity." + rarity.name().toLowerCase(Locale.ROOT) + ".color";
    }

    @NotNull
    public String resolveLanguage(@NotNull Player player) {

        if (!config.isPerPlayerLocale()) {
            return config.defaultLanguage();
        }

        // Only the language part of the client locale is used
        String clientLocale = player.getLocale();
        // en_us becomes en, and the limit of 2 stops splitting after the first underscore. A null
        // locale gives an empty code, which is then checked like any other code.
        String language = clientLocale == null
                ? ""
                : clientLocale.split("_", 2)[0].toLowerCase(Locale.ROOT);

        // A code known only through list entries does not count, because hasLanguage checks string
        // entries alone.
        return catalog.hasLanguage(language) ? language : config.defaultLanguage();
    }
}
