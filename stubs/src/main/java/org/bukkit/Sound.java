// Stand-in for the Bukkit API (org.bukkit.Sound), written from this project's callers.
package org.bukkit;

public interface Sound {
    Sound ENTITY_HORSE_JUMP = new SoundKey("entity.horse.jump");
}

record SoundKey(String key) implements Sound {
}
