/*
 * Turns database settings into a started Hikari pool: every pool gets the same name, JDBC URL and
 * driver class from the settings, then options for the storage type are added before construction.
 */
package io.github.lansato.awesomeHorses.persistence;

import io.github.lansato.awesomeHorses.lib.hikari.HikariConfig;
import io.github.lansato.awesomeHorses.lib.hikari.HikariDataSource;

import org.jetbrains.annotations.NotNull;

/** Builds a {@link HikariDataSource} for the configured {@link StorageType}. */
public final class HikariDataSourceFactory {

    private HikariDataSourceFactory() {
    }

    public static @NotNull HikariDataSource create(@NotNull DatabaseSettings settings) {
        HikariConfig config = new HikariConfig();
        config.setPoolName("AwesomeHorses-DB");
        config.setJdbcUrl(settings.jdbcUrl());
        config.setDriverClassName(settings.driverClassName());

        switch (settings.getType()) {
            case SQLITE -> {
                // SQLite uses a single pooled connection.
                config.setMaximumPoolSize(1);
                // SQLite enforces foreign keys per connection and leaves them off by default, so
                // this runs on each new connection.
                config.setConnectionInitSql("PRAGMA foreign_keys = ON");
            }
            case MYSQL -> {
                config.setUsername(settings.getUsername());
                config.setPassword(settings.getPassword());
                config.setMaximumPoolSize(settings.getPoolSize());
            }
            // Other types keep Hikari's default pool size and no credentials.
            default -> {
            }
        }
        return new HikariDataSource(config);
    }
}
