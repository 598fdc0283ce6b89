// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.EnumFlag), written from this project's callers.
package com.sk89q.worldguard.protection.flags;

public class EnumFlag<T extends Enum<T>> extends Flag<T> {
    private final Class<T> enumClass;

    public EnumFlag(String name, Class<T> enumClass) {
        super(name);
        this.enumClass = enumClass;
    }

    public Class<T> getEnumClass() {
        return enumClass;
    }
}
