/*
 * Handles the migrate admin subcommand in two phases. handle runs on the calling thread: it checks
 * permission and arguments, refuses a source equal to the live backend, and resolves the source
 * settings. It then hands off to runMigration on an async task. runMigration opens its own pool
 * for the source, brings the source schema up to date, and checks that the live repositories are
 * empty. It then either previews counts or copies, and sends every result back through sendSync.
 * tabComplete mirrors the same permission and argument positions.
 */
package io.github.lansato.awesomeHorses.command;

import io.github.lansato.awesomeHorses.config.ConfigService;
import io.github.lansato.awesomeHorses.i18n.MessageService;
import io.github.lansato.awesomeHorses.lib.hikari.HikariDataSource;
import io.github.lansato.awesomeHorses.persistence.Database;
import io.github.lansato.awesomeHorses.persistence.DatabaseSettings;
import io.github.lansato.awesomeHorses.persistence.HikariDataSourceFactory;
import io.github.lansato.awesomeHorses.persistence.RepositorySet;
import io.github.lansato.awesomeHorses.persistence.SchemaManager;
import io.github.lansato.awesomeHorses.persistence.StorageMigrator;
import io.github.lansato.awesomeHorses.persistence.StorageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * /ah migrate <sqlite|mysql> [confirm] - copies data from another backend into the live one.
 * Dry runs by default; writes only after confirm into an empty target. Heavy work runs async,
 * messages hop back to main.
 */
public final class MigrateCommand {

    private final JavaPlugin plugin;
    private final ConfigService config;
    /**
     * Live database; its repositories are the copy target and are never closed here.
     */
    private final Database database;
    private final MessageService messages;

    public MigrateCommand(final @NotNull JavaPlugin plugin,
                          final @NotNull ConfigService config,
                          final @NotNull Database database,
                          final @NotNull MessageService messages) {
        this.plugin = plugin;
        this.config = config;
        this.database = database;
        this.messages = messages;
    }

    /**
     * Checks run in a fixed order and each failure sends exactly one message and returns, so
     * nothing is scheduled unless every check passes.
     */
    public void handle(final @NotNull CommandSender sender, final @NotNull String[] args) {
        if (!sender.hasPermission("awesomehorses.admin.migrate")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        if (args.length < 2) {
            messages.send(sender, "migrate.usage");
            return;
        }
        // Case-insensitive; "MySQL" becomes MYSQL, while anything other than sqlite or mysql
        // yields null and the unknown-backend message.
        final StorageType source = parseType(args[1]);
        if (source == null) {
            messages.send(sender, "migrate.unknown-backend", Map.of("backend", args[1]));
            return;
        }
        final StorageType live = config.databaseSettings().getType();
        if (source == live) {
            messages.send(sender, "migrate.same-backend", Map.of("backend", name(source)));
            return;
        }
        // Any third argument other than "confirm" (ignoring case) leaves this a dry run; arguments
        // past index 2 are ignored.
        final boolean confirm = args.length >= 3 && args[2].equalsIgnoreCase("confirm");
        final DatabaseSettings sourceSettings;
        try {
            sourceSettings = config.databaseSettingsFor(source);
        } catch (final RuntimeException ex) {
            // databaseSettingsFor throws on a blank required value or a bad port; String.valueOf
            // turns a null exception message into the text "null" rather than failing Map.of.
            messages.send(sender, "migrate.source-error", Map.of("reason", String.valueOf(ex.getMessage())));
            return;
        }

        // Settings are resolved before scheduling, so config errors are reported synchronously and
        // the async task only does database work.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> runMigration(sender, sourceSettings, source, live, confirm));
    }

    private void runMigration(final CommandSender sender,
                              final DatabaseSettings sourceSettings,
                              final StorageType source,
                              final StorageType live,
                              final boolean confirm) {
        // Stays null when pool creation throws, so finally closes only a pool that was actually
        // opened.
        HikariDataSource sourceDataSource = null;
        // Picks the error key: failures before the copy are reported as source errors, failures
        // during it as failed.
        boolean copyStarted = false;
        try {
            sourceDataSource = HikariDataSourceFactory.create(sourceSettings);
            new SchemaManager(sourceDataSource).migrate();
            final RepositorySet from = RepositorySet.of(sourceDataSource, plugin.getLogger());
            final RepositorySet to = database.repositories();

            // Checked before the confirm branch, so a non-empty target blocks even the dry-run
            // preview.
            if (!StorageMigrator.isEmpty(to)) {
                sendSync(sender, "migrate.target-not-empty", Map.of("target", name(live)));
                return;
            }
            if (!confirm) {
                sendSync(sender, "migrate.dry-run", counts(preview(from), source, live));
                return;
            }
            // Set immediately before copy so any exception thrown inside copy is reported with
            // migrate.failed.
            copyStarted = true;
            final StorageMigrator.Result result = StorageMigrator.copy(from, to);
            sendSync(sender, "migrate.success", counts(result, source, live));
        } catch (final Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Storage migration failed", ex);
            final String key = copyStarted ? "migrate.failed" : "migrate.source-error";
            sendSync(sender, key, Map.of("reason", String.valueOf(ex.getMessage())));
        } finally {
            if (sourceDataSource != null) {
                // Closes only the temporary source pool; the live database's pool is left open.
                sourceDataSource.close();
            }
        }
    }

    /** Dry-run counts are computed on the source side: the target must be empty by definition. */
    private StorageMigrator.Result preview(final RepositorySet source) {
        // Sums the sizes of every trust set, e.g. two owners with 3 and 1 trusted players give 4.
        final int trusted = source.trusts().findAll().values().stream().mapToInt(Set::size).sum();
        return new StorageMigrator.Result(
                source.mounts().count(),
                trusted,
                source.playerSlots().findAll().size(),
                source.playerSettings().findAll().size());
    }

    private Map<String, String> counts(final StorageMigrator.Result result, final StorageType source, final StorageType target) {
        return Map.of(
                "source", name(source),
                "target", name(target),
                "mounts", Integer.toString(result.mounts()),
                "trusted", Integer.toString(result.trusted()),
                "slots", Integer.toString(result.playerSlots()),
                "settings", Integer.toString(result.playerSettings()));
    }

    private void sendSync(final CommandSender sender, final String key, final Map<String, String> placeholders) {
        // Runs the send on the main thread because this is called from the async migration task.
        Bukkit.getScheduler().runTask(plugin, () -> messages.send(sender, key, placeholders));
    }

    private @Nullable StorageType parseType(final String raw) {
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "sqlite" -> StorageType.SQLITE;
            case "mysql" -> StorageType.MYSQL;
            default -> null;
        };
    }

    private String name(final StorageType type) {
        return type.name().toLowerCase(Locale.ROOT);
    }

    public @NotNull List<String> tabComplete(final @NotNull CommandSender sender, final @NotNull String[] args) {
        if (!sender.hasPermission("awesomehorses.admin.migrate")) {
            return List.of();
        }
        // Index 1 offers every backend except the live one, e.g. live sqlite offers only "mysql".
        if (args.length == 2) {
            final StorageType live = config.databaseSettings().getType();
            final List<String> options = new ArrayList<>();
            for (final StorageType type : StorageType.values()) {
                if (type != live) {
                    options.add(name(type));
                }
            }
            return filter(options, args[1]);
        }
        if (args.length == 3) {
            return filter(List.of("confirm"), args[2]);
        }
        return List.of();
    }

    /**
     * Only the typed prefix is lowercased; the options are already lowercase, and an empty prefix
     * matches all of them.
     */
    private List<String> filter(final List<String> options, final String prefix) {
        final String lower = prefix.toLowerCase(Locale.ROOT);
        final List<String> matches = new ArrayList<>();
        for (final String option : options) {
            if (option.startsWith(lower)) {
                matches.add(option);
            }
        }
        return matches;
    }
}
