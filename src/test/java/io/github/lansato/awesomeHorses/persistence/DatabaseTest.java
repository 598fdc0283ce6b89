package io.github.lansato.awesomeHorses.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.mount.model.MountType;
import io.github.lansato.awesomeHorses.mount.model.Rarity;

import java.io.File;
import java.nio.file.Path;
import java.util.UUID;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseTest {

    @TempDir
    Path folder;

    @Test
    void builderDefaultsReachTheDatabase() throws Exception {
        Database database = new Database(
                DatabaseSettings.sqlite(new File(folder.toFile(), "data.db").getAbsolutePath()),
                false, Logger.getLogger("test"));
        database.enable();
        try {
            // Set only what MountService.claimEntity sets.
            UUID owner = UUID.randomUUID();
            Mount claimed = Mount.builder().id(UUID.randomUUID()).ownerUuid(owner).type(MountType.DONKEY)
                    .rarity(Rarity.COMMON).baseSpeed(0.175).baseJump(0.5).baseHealth(20).build();
            database.mounts().save(claimed);

            Mount read = database.mounts().findById(claimed.getId()).orElseThrow();
            assertEquals("M", read.getSex());
            assertEquals("ADULT", read.getAgeStage());
            assertEquals(MountAnchor.STALL, read.getAnchor());
            assertEquals(1, read.getLevel());
            assertTrue(read.getCreatedAt() > 0);
            assertEquals(read.getCreatedAt(), read.getUpdatedAt());
            assertEquals(1, database.mounts().countByOwnerAndAnchor(owner, MountAnchor.STALL));
        } finally {
            database.disable();
        }
    }
}
