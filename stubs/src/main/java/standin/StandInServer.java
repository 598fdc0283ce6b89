// Stand-in server: the host's part and no more. Loads the plug-ins in plugins/ by their plugin.yml, keeps one flat
// world, its players and entities, the scheduler and event dispatch, and prints what players and the console receive.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {
    private record Declared(String byDefault, Map<String, Boolean> children) {
    }

    private static StandInServer instance;
    private final PrintStream out;
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInScheduler scheduler = new StandInScheduler();
    private final StandInWorld world = new StandInWorld("world");
    private final Map<UUID, StandInPlayer> known = new LinkedHashMap<>();
    private final Map<String, Declared> permissions = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> usages = new LinkedHashMap<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private final StandInConsoleSender console = new StandInConsoleSender();
    private final ItemFactory itemFactory = material -> material.isAir() ? null
            : material == Material.PLAYER_HEAD ? new StandInSkullMeta() : new StandInItemMeta();

    private StandInServer(PrintStream out) {
        this.out = out;
    }

    public static StandInServer get() {
        return instance;
    }

    /**
     * Starts a server in {@code root}: bStats off, every jar (and folder) in root/plugins plus {@code extraPlugins}
     * loaded by its plugin.yml in softdepend order, onLoad for all, then onEnable for all. {@code standIns} names
     * other plug-ins' stand-ins to load with them, each by its description standin/plugins/&lt;name&gt;.yml.
     */
    public static StandInServer start(File root, PrintStream out, List<File> extraPlugins, String... standIns) throws Exception {
        StandInServer server = new StandInServer(out);
        instance = server;
        Bukkit.setServer(server);
        File plugins = new File(root, "plugins");
        File bStats = new File(plugins, "bStats/config.yml");
        bStats.getParentFile().mkdirs();
        Files.writeString(bStats.toPath(), "enabled: false\nserverUuid: " + UUID.randomUUID()
                + "\nlogFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n");
        List<File> sources = new ArrayList<>(extraPlugins);
        File[] inFolder = plugins.listFiles(f -> f.getName().endsWith(".jar"));
        if (inFolder != null) sources.addAll(List.of(inFolder));
        List<JavaPlugin> loaded = new ArrayList<>();
        List<Map<String, Object>> descriptions = server.readDescriptions(sources);
        for (String name : standIns) {
            URL yml = StandInServer.class.getClassLoader().getResource("standin/plugins/" + name + ".yml");
            if (yml == null) throw new IllegalArgumentException("no plug-in stand-in named " + name);
            descriptions.add(description(yml, StandInServer.class.getClassLoader()));
        }
        // Loading never stops here: a plug-in whose depend names a plug-in that is absent is still
        // loaded, unlike Bukkit, which refuses to load it, and a cycle falls back to taking the
        // first plug-in left in list order.
        for (Map<String, Object> description : server.sortBySoftDepend(descriptions)) {
            loaded.add(server.load(description, plugins));
        }
        for (JavaPlugin plugin : loaded) {
            plugin.onLoad();
        }
        for (JavaPlugin plugin : loaded) {
            server.pluginManager.enablePlugin(plugin);
        }
        return server;
    }

    /** Disables the plug-ins in reverse order and lets another server start in this JVM. */
    public void stop() throws ReflectiveOperationException {
        List<Plugin> plugins = pluginManager.getPlugins();
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
        // Bukkit.setServer refuses a second server while one is set, so the static field is
        // cleared by reflection to let a later start in the same JVM succeed.
        Field field = Bukkit.class.getDeclaredField("server");
        field.setAccessible(true);
        field.set(null, null);
        instance = null;
    }

    private List<Map<String, Object>> readDescriptions(List<File> sources) throws IOException {
        List<Map<String, Object>> descriptions = new ArrayList<>();
        for (File source : sources) {
            PluginClassLoader loader = new PluginClassLoader(source.toURI().toURL());
            URL yml = loader.findResource("plugin.yml");
            if (yml == null) {
                print("[Server] " + source + " has no plugin.yml; skipped");
                continue;
            }
            loaders.add(loader);
            descriptions.add(description(yml, loader));
        }
        return descriptions;
    }

    /** A plug-in jar's class loader: a class neither the server nor the jar has comes from the other plug-ins' jars. */
    private final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jar) {
            super(new URL[] {jar}, StandInServer.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            Class<?> found = own(name);
            for (int i = 0; found == null && i < loaders.size(); i++) {
                found = loaders.get(i).own(name);
            }
            if (found == null) throw new ClassNotFoundException(name);
            return found;
        }

        /** The class from this jar alone, or null. */
        private Class<?> own(String name) {
            synchronized (getClassLoadingLock(name)) {
                try {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : super.findClass(name);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        }
    }

    /** A plugin.yml read, with the class loader its main class comes from. */
    private static Map<String, Object> description(URL yml, ClassLoader loader) throws IOException {
        try (InputStream in = yml.openStream()) {
            Map<String, Object> description = new Yaml().load(in);
            description.put("\0loader", loader);
            return description;
        }
    }

    /** A plug-in comes after every present plug-in it names in depend or softdepend. */
    private List<Map<String, Object>> sortBySoftDepend(List<Map<String, Object>> descriptions) {
        List<Map<String, Object>> sorted = new ArrayList<>();
        List<Map<String, Object>> left = new ArrayList<>(descriptions);
        while (!left.isEmpty()) {
            Map<String, Object> next = left.stream().filter(d -> after(d).stream().noneMatch(name -> left.stream()
                    .anyMatch(o -> name.equals(o.get("name"))))).findFirst().orElse(left.get(0));
            left.remove(next);
            sorted.add(next);
        }
        return sorted;
    }

    @SuppressWarnings("unchecked")
    private static List<String> after(Map<String, Object> description) {
        List<String> names = new ArrayList<>();
        for (String key : List.of("depend", "softdepend")) {
            if (description.get(key) instanceof List<?> list) names.addAll((List<String>) list);
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private JavaPlugin load(Map<String, Object> description, File pluginsFolder) throws ReflectiveOperationException {
        String name = String.valueOf(description.get("name"));
        String main = String.valueOf(description.get("main"));
        ClassLoader loader = (ClassLoader) description.get("\0loader");
        JavaPlugin plugin = loader.loadClass(main).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        Map<String, Map<String, Object>> declaredCommands = description.get("commands") instanceof Map<?, ?> m
                ? (Map<String, Map<String, Object>>) m : Map.of();
        plugin.init(this, new PluginDescriptionFile(name, String.valueOf(description.get("version")), main),
                new File(pluginsFolder, name), logger(name), declaredCommands.keySet());
        declaredCommands.forEach((label, values) -> {
            Map<String, Object> options = values == null ? Map.of() : values;
            PluginCommand command = plugin.getCommand(label);
            commands.put(label.toLowerCase(Locale.ROOT), command);
            if (options.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), command));
            }
            if (options.get("usage") != null) usages.put(label.toLowerCase(Locale.ROOT), String.valueOf(options.get("usage")));
        });
        if (description.get("permissions") instanceof Map<?, ?> declared) {
            declared.forEach((node, values) -> {
                Map<String, Object> options = values instanceof Map<?, ?> v ? (Map<String, Object>) v : Map.of();
                Map<String, Boolean> children = options.get("children") instanceof Map<?, ?> c ? (Map<String, Boolean>) c : Map.of();
                permissions.put(String.valueOf(node).toLowerCase(Locale.ROOT),
                        new Declared(String.valueOf(options.getOrDefault("default", "op")), children));
            });
        }
        pluginManager.add(plugin);
        return plugin;
    }

    /** A logger that prints "[Name] message", with the level when it is not INFO and the stack trace of a throwable. */
    Logger logger(String name) {
        Logger logger = Logger.getLogger("standin." + name);
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                print("[" + name + "] " + level + new java.util.logging.SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    synchronized (out) {
                        record.getThrown().printStackTrace(out);
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public void print(String line) {
        synchronized (out) {
            out.println(line);
            out.flush();
        }
    }

    /** Text without the section-sign colour codes. */
    public static String plain(String text) {
        return text == null ? null : text.replaceAll("§[0-9a-fk-orA-FK-ORxX]", "");
    }

    /** One item as the console shows it: type, amount, name, lore and persistent data. */
    public static String describe(ItemStack item) {
        if (item == null || item.getType().isAir()) return "-";
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        if (item.getItemMeta() instanceof StandInItemMeta meta) {
            if (meta.getDisplayName() != null) text.append(" '").append(plain(meta.getDisplayName())).append("'");
            if (meta.hasGlint()) text.append(" (glint)");
            if (meta.getLore() != null && !meta.getLore().isEmpty()) {
                text.append(" lore=").append(meta.getLore().stream().map(StandInServer::plain).toList());
            }
            StandInDataContainer data = (StandInDataContainer) meta.getPersistentDataContainer();
            if (!data.values().isEmpty()) text.append(" data=").append(data.values());
        }
        return text.toString();
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInScheduler getScheduler() {
        return scheduler;
    }

    public StandInWorld getWorld() {
        return world;
    }

    @Override
    public StandInConsoleSender getConsoleSender() {
        return console;
    }

    /** The UUID an offline-mode server gives a name. */
    static UUID idOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins at the world's spawn: operator or not, with extra permission nodes ("-node" denies one). */
    public StandInPlayer join(String name, boolean op, List<String> nodes) {
        StandInPlayer player = known.computeIfAbsent(idOf(name), id -> new StandInPlayer(id, name, spawn()));
        player.setOp(op);
        nodes.forEach(node -> player.setPermission(node.replaceFirst("^-", ""), !node.startsWith("-")));
        player.setDead(false);
        player.setOnline(true);
        player.moveTo(spawn());
        world.addEntity(player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandInPlayer player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        if (player.getVehicle() != null) player.getVehicle().removePassenger(player);
        player.setOnline(false);
        world.removeEntity(player);
    }

    Location spawn() {
        return new Location(world, 0.5, StandInWorld.GROUND, 0.5);
    }

    public StandInPlayer findOnline(String name) {
        for (StandInPlayer player : known.values()) {
            if (player.isOnline() && player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    StandInPlayer findKnown(UUID id, String name) {
        if (id != null && known.containsKey(id)) return known.get(id);
        return name == null ? null
                : known.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    boolean isDeclared(String node) {
        return permissions.containsKey(node.toLowerCase(Locale.ROOT));
    }

    /** The declared nodes whose default gives them to this player. */
    Map<String, Boolean> declaredDefaults(boolean op) {
        Map<String, Boolean> given = new LinkedHashMap<>();
        permissions.forEach((node, declared) -> {
            String byDefault = declared.byDefault().toLowerCase(Locale.ROOT);
            // Only the exact spellings "true", "op" and "not op" (in any case) give the node here;
            // Bukkit also reads aliases such as "!op", "notop" or "isop", which give nothing in
            // this stub.
            if (byDefault.equals("true") || byDefault.equals("op") && op || byDefault.equals("not op") && !op) {
                given.put(node, true);
            }
        });
        return given;
    }

    /** Sets a node and, through its declared children, theirs: a child marked false gets the opposite value. */
    void grant(Map<String, Boolean> effective, String node, boolean value) {
        grant(effective, node, value, 0);
    }

    private void grant(Map<String, Boolean> effective, String node, boolean value, int depth) {
        String key = node.toLowerCase(Locale.ROOT);
        effective.put(key, value);
        Declared declared = permissions.get(key);
        // The depth cap stops the recursion after 16 levels, so a chain of children that refers
        // back to an earlier node ends instead of overflowing the stack.
        if (declared != null && depth < 16) {
            declared.children().forEach((child, same) -> grant(effective, child, same == value, depth + 1));
        }
    }

    /** Runs a command line ("/ah give …") as {@code sender}, as the host's command map does. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").trim().split(" +");
        String label = words[0].toLowerCase(Locale.ROOT);
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = java.util.Arrays.copyOfRange(words, 1, words.length);
        try {
            if (!command.execute(sender, label, args) && usages.containsKey(command.getName())) {
                sender.sendMessage(usages.get(command.getName()).replace("<command>", label));
            }
        } catch (Throwable e) {
            command.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** The completions of the last word of {@code line}; a line ending in a space completes a new, empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) return List.of();
        return command.tabComplete(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return known.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        StandInPlayer player = known.get(id);
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public Player getPlayerExact(String name) {
        return findOnline(name);
    }

    /** A player the server has seen, or one it knows only by id (no name). */
    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        StandInPlayer player = known.get(id);
        if (player != null) return player;
        return new OfflinePlayer() {
            @Override
            public Player getPlayer() {
                return null;
            }

            @Override
            public String getName() {
                return null;
            }

            @Override
            public UUID getUniqueId() {
                return id;
            }
        };
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        return known.values().toArray(new OfflinePlayer[0]);
    }

    @Override
    public ItemFactory getItemFactory() {
        return itemFactory;
    }

    @Override
    public List<World> getWorlds() {
        return List.of(world);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new StandInInventory(owner, size, title, InventoryType.CHEST);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID id, String name) {
        return new StandInProfile(id, name);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID id) {
        return new StandInProfile(id, null);
    }
}
