// Stand-in for the WorldEdit API (com.sk89q.worldedit.util.Location), written from this project's callers.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.world.World;

public class Location {
    private final World extent;
    private final double x;
    private final double y;
    private final double z;

    public Location(World extent, double x, double y, double z) {
        this.extent = extent;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Holds a World, whereas WorldEdit's Location holds any Extent.
     */
    public World getExtent() {
        return extent;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
