package io.github.lansato.awesomeHorses.persistence;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import io.github.lansato.awesomeHorses.StandInRun;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * The MySQL (MariaDB) store the tests use, from AH_MYSQL_HOST/PORT/DATABASE/USER/PASSWORD as .ci/run sets them.
 * Where they are absent, a test asking for it is skipped, but fails under CI (where .ci/run sets them).
 */
public final class TestMySql {

    private TestMySql() {
    }

    private static String env(String name) {
        String host = System.getenv("AH_MYSQL_HOST");
        boolean set = host != null && !host.isBlank();
        assertTrue(set || System.getenv("CI") == null, "AH_MYSQL_* not set under CI");
        assumeTrue(set, "AH_MYSQL_* not set: no MySQL to test against");
        String value = System.getenv("AH_MYSQL_" + name);
        return value == null ? "" : value;
    }

    /** The settings, on a store emptied of the plug-in's tables. */
    public static DatabaseSettings emptied(int poolSize) throws Exception {
        DatabaseSettings settings = DatabaseSettings.mysql(env("HOST"), Integer.parseInt(env("PORT")),
                env("DATABASE"), env("USER"), env("PASSWORD"), poolSize);
        try (Connection connection = DriverManager.getConnection(settings.jdbcUrl(), settings.getUsername(), settings.getPassword());
             Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS ah_trusted, ah_mounts, ah_player_slots, ah_player_settings, ah_meta");
        }
        return settings;
    }

    /** Writes the plug-in's config.yml under {@code serverFolder} with the given storage type and these MySQL settings. */
    public static void writeConfig(File serverFolder, String type, boolean network) throws Exception {
        StandInRun.writeConfig(serverFolder, "storage:\n  type: " + type + "\n  mysql:\n"
                + "    host: " + env("HOST") + "\n    port: " + env("PORT") + "\n    database: " + env("DATABASE") + "\n"
                + "    user: " + env("USER") + "\n    password: '" + env("PASSWORD") + "'\n    pool-size: 2\n"
                + "network:\n  enabled: " + network + "\ndespawn:\n  on-logout: false\n");
    }
}
