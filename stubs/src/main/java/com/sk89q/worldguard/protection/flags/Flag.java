// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.Flag), written from this project's callers.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {
    private final String name;

    protected Flag(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public T getDefault() {
        return null;
    }
}
