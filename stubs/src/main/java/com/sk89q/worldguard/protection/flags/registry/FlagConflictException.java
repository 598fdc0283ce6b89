// Stand-in for the WorldGuard API (com.sk89q.worldguard.protection.flags.registry.FlagConflictException), written from this project's callers.
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends RuntimeException {
    public FlagConflictException(String message) {
        super(message);
    }
}
