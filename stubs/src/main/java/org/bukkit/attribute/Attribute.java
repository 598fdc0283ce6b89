// Stand-in for the Bukkit API (org.bukkit.attribute.Attribute), written from this project's callers.
package org.bukkit.attribute;

public interface Attribute {
    Attribute MAX_HEALTH = new AttributeKey("max_health");
    Attribute MOVEMENT_SPEED = new AttributeKey("movement_speed");
    Attribute JUMP_STRENGTH = new AttributeKey("jump_strength");
    Attribute ARMOR = new AttributeKey("armor");
    Attribute SAFE_FALL_DISTANCE = new AttributeKey("safe_fall_distance");
}

record AttributeKey(String key) implements Attribute {
}
