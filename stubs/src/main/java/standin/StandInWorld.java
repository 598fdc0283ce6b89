// Stand-in server: a flat world (stone below y 64), its placed blocks and its entities.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Camel;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Item;
import org.bukkit.entity.Mule;
import org.bukkit.entity.SkeletonHorse;
import org.bukkit.entity.ZombieHorse;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

public class StandInWorld implements World {
    static final int GROUND = 64;
    private static final Map<Class<?>, Function<Location, StandInEntity>> KINDS = Map.of(
            Horse.class, StandInHorse::new, Donkey.class, StandInDonkey::new, Mule.class, StandInMule::new,
            Camel.class, StandInCamel::new, SkeletonHorse.class, StandInSkeletonHorse::new,
            ZombieHorse.class, StandInZombieHorse::new);
    private final String name;
    private final Map<UUID, StandInEntity> entities = new LinkedHashMap<>();
    private final Map<String, StandInBlock> blocks = new HashMap<>();

    StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(Location location) {
        String key = location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ();
        StandInBlock block = blocks.get(key);
        if (block == null) {
            Location at = new Location(this, location.getBlockX(), location.getBlockY(), location.getBlockZ());
            // A block never placed is stone below GROUND (y 64) and air at or above it; there is
            // no generated terrain, and each block looked up is kept in the map from then on.
            block = new StandInBlock(at, location.getBlockY() < GROUND ? Material.STONE : Material.AIR);
            blocks.put(key, block);
        }
        return block;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    void addEntity(StandInEntity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    void removeEntity(StandInEntity entity) {
        entities.remove(entity.getUniqueId());
    }

    /** The entities in chunk (x, z), 16 by 16 blocks. */
    public Chunk getChunkAt(int x, int z) {
        return () -> entities.values().stream().filter(e -> e.getLocation().getBlockX() >> 4 == x
                && e.getLocation().getBlockZ() >> 4 == z).toArray(Entity[]::new);
    }

    /** The entity class of a kind typed as horse, donkey, mule, camel, skeleton_horse or zombie_horse. */
    static Class<? extends Entity> kind(String name) {
        return KINDS.keySet().stream().filter(c -> c.getSimpleName().equalsIgnoreCase(name.replace("_", "")))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no kind " + name)).asSubclass(Entity.class);
    }

    /** Creates the entity, runs {@code function} on it, then adds it to the world. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> function) {
        Function<Location, StandInEntity> kind = KINDS.get(type);
        // Only the six horse-like kinds in KINDS can be spawned; Bukkit spawns any spawnable
        // entity class, but here any other class throws.
        if (kind == null) throw new IllegalArgumentException("Cannot spawn " + type.getSimpleName());
        T entity = type.cast(kind.apply(location));
        if (function != null) function.accept(entity);
        addEntity((StandInEntity) entity);
        return entity;
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        StandInItemEntity dropped = new StandInItemEntity(location, item.clone());
        addEntity(dropped);
        return dropped;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Unlike Bukkit, which scatters the item by a small random offset, this drops it at
        // exactly the given location.
        return dropItem(location, item);
    }

    /** The nearest entity within one block of the ray, from its feet to 1.6 blocks above. */
    @Override
    public RayTraceResult rayTraceEntities(Location start, Vector direction, double maxDistance, Predicate<? super Entity> filter) {
        Vector dir = new Vector(direction.getX(), direction.getY(), direction.getZ()).normalize();
        StandInEntity best = null;
        double bestT = Double.MAX_VALUE;
        for (StandInEntity entity : entities.values()) {
            if (filter != null && !filter.test(entity)) continue;
            Location at = entity.getLocation();
            double dx = at.getX() - start.getX(), dz = at.getZ() - start.getZ();
            double dy = Math.max(at.getY(), Math.min(at.getY() + 1.6, start.getY())) - start.getY();
            double t = dx * dir.getX() + dy * dir.getY() + dz * dir.getZ();
            double off = dx * dx + dy * dy + dz * dz - t * t;
            if (t >= 0 && t <= maxDistance && off <= 1.0 && t < bestT) {
                best = entity;
                bestT = t;
            }
        }
        // The hit position is the ray's start, not the point where the ray meets the entity as in
        // Bukkit, and each entity is treated as a one-block-wide column rather than its own
        // bounding box.
        return best == null ? null : new RayTraceResult(start.toVector(), best);
    }

    /**
     * This and spawnParticle do nothing here, whereas Bukkit plays the sound or shows the
     * particles to nearby players.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
    }
}
