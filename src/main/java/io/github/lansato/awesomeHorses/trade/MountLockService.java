package io.github.lansato.awesomeHorses.trade;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

/**
 * The set of mounts currently listed for sale, mapped to a liveness check for their listing. The shop
 * integration supplies the liveness check; once it returns false the lock clears itself on the next
 * {@link #isLocked} query.
 */
public final class MountLockService {

    /** Mount id to a check that returns true while that mount is still listed. */
    private final Map<UUID, BooleanSupplier> locks = new ConcurrentHashMap<>();

    /** Locks a mount. {@code stillListed} must return true while the listing is still active. */
    public void lock(@NotNull UUID mountId, @NotNull BooleanSupplier stillListed) {
        // Locking an already locked mount replaces its check, so only the latest listing is
        // tracked.
        locks.put(mountId, stillListed);
    }

    /** Unlocks a mount — for example when the sale completes and ownership has transferred. */
    public void unlock(@NotNull UUID mountId) {
        locks.remove(mountId);
    }

    /**
     * Reports whether the mount is currently locked. A lock whose listing has gone away is cleared as a
     * side effect, so a mount is never held locked by a listing that no longer exists.
     */
    public boolean isLocked(@NotNull UUID mountId) {
        BooleanSupplier stillListed = locks.get(mountId);
        if (stillListed == null) {
            return false;
        }
        // The liveness check runs on every query while the entry exists, not once at lock time.
        if (stillListed.getAsBoolean()) {
            return true;
        }
        // The check has failed, so the entry is dropped and later queries return false without
        // running it again. Only this check's entry is dropped, never a lock set meanwhile.
        locks.remove(mountId, stillListed);
        return false;
    }

    /** Drops every lock. */
    public void clear() {
        locks.clear();
    }
}
