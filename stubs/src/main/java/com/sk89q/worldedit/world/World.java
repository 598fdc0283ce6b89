// Stand-in for the WorldEdit API (com.sk89q.worldedit.world.World), written from this project's callers.
package com.sk89q.worldedit.world;

public interface World {
    String getName();
}
