package io.github.lansato.awesomeHorses.persistence;

import java.util.logging.Logger;

import javax.sql.DataSource;

import org.jetbrains.annotations.NotNull;

/**
 * The persistence ports as one passable bundle.
 */
public record RepositorySet(
        @NotNull MountRepository mounts,
        @NotNull TrustRepository trusts,
        @NotNull PlayerSlotRepository playerSlots,
        @NotNull PlayerSettingsRepository playerSettings
) {

    /**
     * Builds the SQL-backed repositories directly over a {@link DataSource}, without pool
     * construction or migration.
     */
    @NotNull
    public static RepositorySet of(@NotNull DataSource dataSource, @NotNull Logger logger) {
        // Skips SchemaManager, so the data source must already hold the migrated schema. The set
        // does not close the data source; that stays with the caller.
        return new RepositorySet(
                new SqlMountRepository(dataSource, logger),
                new SqlTrustRepository(dataSource),
                new SqlPlayerSlotRepository(dataSource),
                new SqlPlayerSettingsRepository(dataSource)
        );
    }
}
