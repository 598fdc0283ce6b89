// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.StateFlag), written from this project's callers.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
    private final boolean def;

    public StateFlag(String name, boolean def) {
        super(name);
        this.def = def;
    }

    @Override
    public State getDefault() {
        return def ? State.ALLOW : null;
    }

    public enum State {
        ALLOW, DENY
    }
}
