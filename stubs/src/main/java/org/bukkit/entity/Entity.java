// Stand-in for the Bukkit API (org.bukkit.entity.Entity), written from this project's callers.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.Nameable;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends Nameable, PersistentDataHolder, CommandSender {
    UUID getUniqueId();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    Vector getVelocity();

    void setVelocity(Vector velocity);

    void setRotation(float yaw, float pitch);

    boolean isOnGround();

    List<Entity> getPassengers();

    boolean addPassenger(Entity passenger);

    boolean removePassenger(Entity passenger);

    Entity getVehicle();

    void remove();

    boolean isDead();

    boolean isValid();

    void setPersistent(boolean persistent);

    void setInvulnerable(boolean invulnerable);

    void setCustomNameVisible(boolean visible);
}
