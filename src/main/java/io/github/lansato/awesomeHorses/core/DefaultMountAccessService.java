package io.github.lansato.awesomeHorses.core;

import io.github.lansato.awesomeHorses.api.access.MountAccessPolicy;
import io.github.lansato.awesomeHorses.api.access.MountAccessService;
import io.github.lansato.awesomeHorses.api.access.MountAction;
import io.github.lansato.awesomeHorses.mount.MountAccess;
import io.github.lansato.awesomeHorses.mount.model.Mount;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * The built-in {@link MountAccessService}: ships {@link #OWNER_ONLY} as the active policy and
 * lets another plugin swap in its own via {@link #register}. {@link MountAction#RELEASE} is always
 * decided by ownership alone, regardless of the active policy.
 */
public final class DefaultMountAccessService implements MountAccessService {

    /** The default policy, delegating to {@link MountAccess#allowsByDefault} with the mount's owner. */
    private static final MountAccessPolicy OWNER_ONLY =
            (playerId, mount, action) -> MountAccess.allowsByDefault(playerId, mount.getOwnerUuid(), action);

    /**
     * Only one policy is active at a time. It starts as OWNER_ONLY.
     */
    private MountAccessPolicy active = OWNER_ONLY;

    @Override
    public void register(@NotNull MountAccessPolicy policy) {
        // Replaces rather than chains: the last policy registered wins, and the previous one is
        // dropped.
        this.active = policy;
    }

    @Override
    public @NotNull MountAccessPolicy active() {
        return active;
    }

    @Override
    public boolean allows(@NotNull UUID playerId, @NotNull Mount mount, @NotNull MountAction action) {
        // RELEASE stays with the owner whatever the active policy says.
        if (action == MountAction.RELEASE) return MountAccess.isOwner(playerId, mount.getOwnerUuid());
        // Every action other than RELEASE is decided entirely by the active policy.
        return active.allows(playerId, mount, action);
    }
}
