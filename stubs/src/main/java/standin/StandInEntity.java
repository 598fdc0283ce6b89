// Stand-in server: an entity in a world: position, velocity, passengers, custom name, persistent data.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class StandInEntity implements Entity {
    private final UUID id;
    private Location location;
    private Vector velocity = new Vector();
    private final List<Entity> passengers = new ArrayList<>();
    private StandInEntity vehicle;
    private boolean dead;
    private boolean persistent = true;
    private boolean invulnerable;
    private String customName;
    private boolean customNameVisible;
    private int fireTicks;
    private final StandInDataContainer data = new StandInDataContainer();

    StandInEntity(UUID id, Location location) {
        this.id = id;
        this.location = location.clone();
    }

    /** The vanilla type name, e.g. "Horse" or "Skeleton Horse". */
    String typeName() {
        String simple = getClass().getSimpleName().replace("StandIn", "");
        return simple.replaceAll("([a-z])([A-Z])", "$1 $2");
    }

    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    int fireTicks() {
        return fireTicks;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public String getName() {
        return customName != null ? customName : typeName();
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return Set.of();
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    /** Moves this entity and its passengers, without events. */
    void moveTo(Location to) {
        location = to.clone();
        for (Entity passenger : passengers) {
            ((StandInEntity) passenger).moveTo(to);
        }
    }

    @Override
    public boolean teleport(Location to) {
        // Riders are carried along and the call returns true, while Bukkit refuses to teleport an
        // entity that has passengers and returns false.
        if (dead) return false;
        if (vehicle != null) vehicle.removePassenger(this);
        moveTo(to);
        return true;
    }

    @Override
    public Vector getVelocity() {
        // The stored vector itself is returned, so changing it changes this entity's velocity,
        // while Bukkit hands out a new vector on each call.
        return velocity;
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity;
    }

    @Override
    public void setRotation(float yaw, float pitch) {
        location = new Location(location.getWorld(), location.getX(), location.getY(), location.getZ(), yaw, pitch);
    }

    @Override
    public boolean isOnGround() {
        // Whether the entity is on the ground is judged by whether the block 0.01 below is solid,
        // not by the game's physics flag that Bukkit reports.
        Location below = getLocation().add(0, -0.01, 0);
        return below.getBlock().getType().isSolid();
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        // No mount event is fired here, while the server fires one that a listener can cancel to
        // stop the mount.
        StandInEntity rider = (StandInEntity) passenger;
        if (rider == this || dead || passengers.contains(rider)) return false;
        if (rider.vehicle != null && !rider.vehicle.removePassenger(rider)) return false;
        passengers.add(rider);
        rider.vehicle = this;
        rider.location = location.clone();
        return true;
    }

    /** Fires the cancellable dismount event first, as the host does. */
    @Override
    public boolean removePassenger(Entity passenger) {
        if (!passengers.contains(passenger)) return false;
        EntityDismountEvent event = new EntityDismountEvent(passenger, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() && !dead && !((StandInEntity) passenger).dead) return false;
        passengers.remove(passenger);
        ((StandInEntity) passenger).vehicle = null;
        return true;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public void remove() {
        if (dead) return;
        dead = true;
        for (Entity passenger : getPassengers()) {
            removePassenger(passenger);
        }
        if (vehicle != null) vehicle.removePassenger(this);
        ((StandInWorld) getWorld()).removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    void setDead(boolean dead) {
        this.dead = dead;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    /** One line for the console's entity list. */
    public String describe() {
        Location at = location;
        return String.format(Locale.ROOT, "%s %s at %s %.1f %.1f %.1f%s%s", id, typeName(), getWorld().getName(),
                at.getX(), at.getY(), at.getZ(), customName == null ? "" : " name='" + StandInServer.plain(customName) + "'",
                passengers.isEmpty() ? "" : " riders=" + passengers.stream().map(Entity::getName).toList());
    }
}
