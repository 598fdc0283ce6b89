// Stand-in for the Bukkit API (org.bukkit.attribute.Attributable), written from this project's callers.
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
