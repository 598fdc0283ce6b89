package io.github.lansato.awesomeHorses.persistence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connection settings for one backend. Validation is done by {@code ConfigService} before a
 * factory is called.
 */
public final class DatabaseSettings {

    private final StorageType type;
    private final String jdbcUrl;
    private final String username;
    private final String password;
    private final int poolSize;

    private DatabaseSettings(StorageType type, String jdbcUrl, String username, String password, int poolSize) {
        this.type = type;
        this.jdbcUrl = jdbcUrl;
        this.username = username;
        this.password = password;
        this.poolSize = poolSize;
    }

    /** An SQLite file at {@code path}; one connection, no credentials. */
    public static @NotNull DatabaseSettings sqlite(@NotNull String path) {
        return new DatabaseSettings(StorageType.SQLITE, "jdbc:sqlite:" + path, null, null, 1);
    }

    public static @NotNull DatabaseSettings mysql(@NotNull String host, int port, @NotNull String database,
                                                  @NotNull String user, @NotNull String password, int poolSize) {
        return new DatabaseSettings(StorageType.MYSQL,
                "jdbc:mysql://" + host + ":" + port + "/" + database + "?characterEncoding=UTF-8",
                user, password, poolSize);
    }

    public @NotNull StorageType getType() {
        return type;
    }

    public @NotNull String jdbcUrl() {
        return jdbcUrl;
    }

    public @NotNull String driverClassName() {
        return type == StorageType.MYSQL ? "com.mysql.cj.jdbc.Driver" : "org.sqlite.JDBC";
    }

    /** @return the MySQL user, null for SQLite */
    public @Nullable String getUsername() {
        return username;
    }

    /** @return the MySQL password, null for SQLite */
    public @Nullable String getPassword() {
        return password;
    }

    public int getPoolSize() {
        return poolSize;
    }
}
