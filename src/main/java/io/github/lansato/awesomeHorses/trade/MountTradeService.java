package io.github.lansato.awesomeHorses.trade;

import io.github.lansato.awesomeHorses.mount.model.Mount;
import io.github.lansato.awesomeHorses.mount.model.MountAnchor;
import io.github.lansato.awesomeHorses.persistence.MountRepository;
import io.github.lansato.awesomeHorses.persistence.TrustRepository;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Transfers item-anchored mount ownership to a new player, clearing the trusts the mount carried. Shop and
 * trade integrations call {@link #transfer} to book a sale to the new owner.
 */
public final class MountTradeService {

    /** Outcome of a transfer attempt. */
    public enum Result {
        TRANSFERRED, NOT_FOUND, NOT_TRADEABLE, ALREADY_OWNED, CAP_REACHED
    }

    private final MountRepository mounts;
    private final TrustRepository trusts;

    public MountTradeService(@NotNull MountRepository mounts, @NotNull TrustRepository trusts) {
        this.mounts = mounts;
        this.trusts = trusts;
    }

    /**
     * Transfers the mount to {@code newOwner}, clearing its trusts. Only item-anchored mounts can change
     * hands. A negative {@code maxPerPlayer} disables the per-player cap.
     */
    @NotNull
    public Result transfer(@NotNull UUID mountId, @NotNull UUID newOwner, int maxPerPlayer) {
        Mount mount = mounts.findById(mountId).orElse(null);
        if (mount == null) {
            return Result.NOT_FOUND;
        }
        if (mount.getAnchor() != MountAnchor.ITEM) {
            return Result.NOT_TRADEABLE;
        }
        // This check comes before the cap, so a mount offered to its current owner reports
        // ALREADY_OWNED rather than CAP_REACHED.
        if (mount.getOwnerUuid().equals(newOwner)) {
            return Result.ALREADY_OWNED;
        }
        // The count covers only mounts the receiver already owns. A cap of 2 refuses a receiver
        // holding 2, and a cap of 0 refuses every transfer.
        if (maxPerPlayer >= 0 && mounts.countByOwner(newOwner) >= maxPerPlayer) {
            return Result.CAP_REACHED;
        }
        // Trusts are cleared before the new owner is saved, so the mount never reaches the new
        // owner with the previous owner's trusts.
        trusts.clear(mountId);
        Mount transferred = mount.withOwner(newOwner);
        // The saved record carries the time of the transfer as its update time.
        transferred.setUpdatedAt(System.currentTimeMillis());
        mounts.save(transferred);
        return Result.TRANSFERRED;
    }
}
