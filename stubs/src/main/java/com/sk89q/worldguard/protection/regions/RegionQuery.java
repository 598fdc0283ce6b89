// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.regions.RegionQuery), written from this project's callers.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import java.util.function.BiFunction;

public class RegionQuery {
    private final BiFunction<Location, Flag<?>, Object> values;

    // values: the value the regions at a location set for a flag, or null when none sets it.
    public RegionQuery(BiFunction<Location, Flag<?>, Object> values) {
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <V> V queryValue(Location location, RegionAssociable subject, Flag<V> flag) {
        Object value = values.apply(location, flag);
        return value != null ? (V) value : flag.getDefault();
    }

    public boolean testState(Location location, RegionAssociable subject, StateFlag... flags) {
        boolean allow = false;
        for (StateFlag flag : flags) {
            StateFlag.State state = queryValue(location, subject, flag);
            if (state == StateFlag.State.DENY) return false;
            allow |= state == StateFlag.State.ALLOW;
        }
        return allow;
    }
}
